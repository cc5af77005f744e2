// Stand-in for Mega Showdown (MaxGimmick: a Dynamaxed Pokémon's size). Not the real code: written from the mod's calls.
package com.github.yajatkaul.mega_showdown.gimmick;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.github.yajatkaul.mega_showdown.MegaShowdown;
import java.util.Map;
import java.util.WeakHashMap;

public final class MaxGimmick {
    static { MegaShowdown.requireInstalled(); }

    private MaxGimmick() {}

    /** The size each grown entity had before. */
    private static final Map<PokemonEntity, float[]> BASE = new WeakHashMap<>();

    /** Grows the Pokémon's entity to factor times its size. */
    public static void startGradualScaling(Pokemon pk, float factor) {
        PokemonEntity e = pk.getEntity();
        if (e == null) return;
        float[] b = BASE.computeIfAbsent(e, k -> new float[]{k.width, k.height});
        e.width = b[0] * factor;
        e.height = b[1] * factor;
    }

    /** Shrinks the Pokémon's entity back to its size. */
    public static void startGradualScalingDown(Pokemon pk) {
        PokemonEntity e = pk.getEntity();
        float[] b = e == null ? null : BASE.remove(e);
        if (b == null) return;
        e.width = b[0];
        e.height = b[1];
    }
}
