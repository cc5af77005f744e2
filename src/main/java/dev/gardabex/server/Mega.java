package dev.gardabex.server;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Method;

import net.minecraft.class_3222;

/**
 * Ponte por reflexão para o MegaShowdown. Os métodos são buscados por
 * nome e número de parâmetros; se o MegaShowdown estiver ausente ou
 * incompatível, a megaevolução fica desligada.
 */
public final class Mega {

    private Mega() {}

    private static final String PKG = "com.github.yajatkaul.mega_showdown.gimmick.";
    private static volatile boolean loaded;
    private static Method canMega, megaEvolve, unmegaEvolve, isMega, hasGimmick;

    /** Duração da animação de megaevolução, em ticks. */
    public static final int ANIM_TICKS = 140;

    /**
     * Takes the first public method with this name and arity. If overloads share an arity, the
     * pick depends on getMethods() order.
     */
    private static Method find(Class<?> cls, String name, int args) {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args) return m;
        }
        return null;
    }

    private static synchronized void load() {
        if (loaded) return;
        // Set after the lookups, even failed ones, so a failed load is never retried and no
        // caller sees the flag before the handles.
        try {
            ClassLoader cl = Mega.class.getClassLoader();
            Class<?> gimmick = Class.forName(PKG + "MegaGimmick", true, cl);
            canMega = find(gimmick, "canMega", 1);
            megaEvolve = find(gimmick, "megaEvolve", 1);
            unmegaEvolve = find(gimmick, "unmegaEvolve", 1);
            isMega = find(gimmick, "isMega", 1);
            Class<?> turn = Class.forName(PKG + "GimmickTurnCheck", true, cl);
            hasGimmick = find(turn, "hasGimmick", 2);
        } catch (Throwable ignored) {
            // Clearing canMega alone is enough for available() to report false. Handles found
            // before the failure may stay set.
            canMega = null; // MegaShowdown ausente/incompatível: feature off
        } finally {
            loaded = true;
        }
    }

    public static boolean available() {
        // The unsynchronized check only skips the lock; load() re-checks under it.
        if (!loaded) load();
        return canMega != null && megaEvolve != null && unmegaEvolve != null;
    }

    /**
     * Static call. Any throw, including a null handle, returns null, which the Boolean.TRUE.equals
     * checks read as false.
     */
    private static Object call(Method m, Object... args) {
        try {
            return m.invoke(null, args);
        } catch (Throwable t) {
            return null;
        }
    }

    /** O jogador tem a braçadeira de megaevolução. */
    public static boolean hasBracelet(class_3222 player) {
        // hasGimmick is optional, and its absence disables only this check.
        if (!available() || hasGimmick == null) return false;
        // Argument order must match the two-parameter hasGimmick: gimmick first, then player.
        return Boolean.TRUE.equals(call(hasGimmick, ShowdownMoveset.Gimmick.MEGA_EVOLUTION, player));
    }

    /** Pergunta ao MegaShowdown se o Pokémon pode megaevoluir. */
    public static boolean can(Pokemon pk) {
        if (!available()) return false;
        return Boolean.TRUE.equals(call(canMega, pk));
    }

    public static boolean isRayquaza(Pokemon pk) {
        // Exact, case-sensitive match on the species name.
        return pk.getSpecies().getName().equals("Rayquaza");
    }

    /** O Pokémon tem Dragon Ascent no moveset. */
    public static boolean knowsDragonAscent(Pokemon pk) {
        for (Move m : pk.getMoveSet().getMoves()) {
            // Compares the move id in lowercase without spaces. Null slots are skipped.
            if (m != null && m.getName().equals("dragonascent")) return true;
        }
        return false;
    }

    public static boolean evolve(Pokemon pk) {
        if (!available()) return false;
        try {
            // True means only that the call did not throw; the resulting form is not checked.
            megaEvolve.invoke(null, pk);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static void revert(Pokemon pk) {
        if (!available()) return;
        try {
            unmegaEvolve.invoke(null, pk);
        } catch (Throwable ignored) {
        }
    }

    public static boolean isMega(Pokemon pk) {
        if (!available() || isMega == null) return false;
        return Boolean.TRUE.equals(call(isMega, pk));
    }
}
