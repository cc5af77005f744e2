/*
 * Decides whether a Pokémon entity is a raid boss. It asks RaidBridge when the bridge is ready and
 * answers false when the raid mod isn't loaded. Otherwise it falls back to a heuristic scan for
 * "raid" in strings around the entity.
 */
package dev.gardabex.server;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.class_2487;

public final class RaidGuard {
    private RaidGuard() {
    }

    /**
     * Case-insensitive substring test, so "CrdRaidBoss" matches; null never does.
     */
    private static boolean raidy(String s) {
        return s != null && s.toLowerCase().contains("raid");
    }

    public static boolean isRaidBoss(PokemonEntity e) {
        if (e == null) return false;
        if (RaidBridge.ready()) return RaidBridge.isBoss(e);
        if (!RaidBridge.modLoaded()) return false;
        // Without the bridge, guess from anything on the entity that mentions "raid"
        try {
            if (raidy(e.getClass().getName())) return true;
            for (String t : e.method_5752()) if (raidy(t)) return true;
            if (raidy(e.method_37908().method_27983().method_29177().toString())) return true;
            for (String k : e.getPokemon().getPersistentData().method_10541()) if (raidy(k)) return true;
            // A fresh class_2487 is filled through method_5647 so that its top-level keys can be
            // scanned too.
            class_2487 nbt = new class_2487();
            e.method_5647(nbt);
            for (String k : nbt.method_10541()) if (raidy(k)) return true;
            for (String a : e.getPokemon().getAspects()) if (raidy(a)) return true;
            return false;
        } catch (Throwable t) {
            return false;
        }
    }
}
