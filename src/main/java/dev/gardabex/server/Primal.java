package dev.gardabex.server;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Method;

/**
 * Primal Reversion bridge for Mega Showdown, reached reflectively through its PrimalGimmick:
 *   - canPrimal(pokemon)  - can this Pokemon undergo primal reversion?
 *   - isPrimal(pokemon)   - is it already primal?
 *   - primalToggle(...)   - toggle the primal state.
 * All three must resolve for the bridge to be available.
 */
public final class Primal {

    private Primal() {}

    /**
     * Set after the lookup, even a failed one, so it is never retried and no caller sees the flag
     * before the methods.
     */
    private static volatile boolean loaded;
    private static Method canPrimal, isPrimal, toggle;

    private static Method find(Class<?> cls, String name) {
        // Returns the first public one-argument method with that name. The order of getMethods is
        // unspecified if overloads exist.
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1) return m;
        }
        return null;
    }

    private static synchronized void load() {
        if (loaded) return;
        try {
            Class<?> g = Class.forName(
                    "com.github.yajatkaul.mega_showdown.gimmick.PrimalGimmick",
                    true, Primal.class.getClassLoader());
            canPrimal = find(g, "canPrimal");
            isPrimal = find(g, "isPrimal");
            toggle = find(g, "primalToggle");
        } catch (Throwable ignored) {
            // available() requires all three methods, so it stays false.
            canPrimal = null; // no Mega Showdown: bridge stays inert
        } finally {
            loaded = true;
        }
    }

    public static boolean available() {
        // load() is synchronized and rechecks the flag, so concurrent first calls resolve only
        // once.
        if (!loaded) load();
        return canPrimal != null && isPrimal != null && toggle != null;
    }

    private static boolean call(Method m, Pokemon pk) {
        try {
            // Invoked statically. Any exception or non-Boolean result reads as false.
            return Boolean.TRUE.equals(m.invoke(null, pk));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Whether the mod allows primal reversion for this Pokemon. */
    public static boolean can(Pokemon pk) {
        return available() && call(canPrimal, pk);
    }

    /** Whether the Pokemon is already primal, as reported by the mod. */
    public static boolean isPrimal(Pokemon pk) {
        return available() && call(isPrimal, pk);
    }

    /**
     * Toggles the primal state through the mod. Returns false if the gimmick is unreachable
     * or the call fails.
     */
    public static boolean toggle(Pokemon pk) {
        if (!available()) return false;
        try {
            // The return value is ignored. True only means no exception was thrown.
            toggle.invoke(null, pk);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Ticks the primal reversion is dramatized for. */
    public static final int ANIM_TICKS = 110;
}
