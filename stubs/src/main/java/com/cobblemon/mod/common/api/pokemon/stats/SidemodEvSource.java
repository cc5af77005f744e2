// Stand-in for Cobblemon (SidemodEvSource, EVs given by a side mod). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.pokemon.stats;

import com.cobblemon.mod.common.pokemon.Pokemon;

public record SidemodEvSource(String sidemodId, Pokemon pokemon) implements EvSource {}
