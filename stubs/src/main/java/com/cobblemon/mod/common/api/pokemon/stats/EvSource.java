// Stand-in for Cobblemon (EvSource, where EVs given to a Pokémon come from). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.pokemon.stats;

public interface EvSource {}
