// Stand-in for Cobblemon (EVs, the effort values of a Pokémon). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.EvSource;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import java.util.HashMap;
import java.util.Map;

public class EVs {
    private static final int MAX_STAT = 252, MAX_TOTAL = 510;
    private final Map<Stat, Integer> values = new HashMap<>();

    public int get(Stat stat) { return values.getOrDefault(stat, 0); }

    /** Adds up to the per-stat and total caps; returns how many were added. */
    public int add(Stat stat, int amount, EvSource source) {
        int total = 0;
        for (int v : values.values()) total += v;
        int added = Math.max(0, Math.min(amount, Math.min(MAX_STAT - get(stat), MAX_TOTAL - total)));
        values.put(stat, get(stat) + added);
        return added;
    }
}
