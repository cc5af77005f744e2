// Stand-in for Cobblemon (Stat, a Pokémon stat). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
    String getShowdownId();
}
