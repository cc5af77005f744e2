/*
 * Turns a move's type and particle into visual and audio effects in the level, placed relative to
 * a position and a horizontal direction. The public methods `cast`, `trail`, `slash`, `impact` and
 * `aura` are independent entry points, and none of them keeps state between calls. Most of them
 * read `particle` and `type` from a `MoveProfile`, while `aura` takes its particle directly. They
 * rely on the private helpers: `second` picks an optional accent particle for the type,
 * `castSound` picks a type sound, and `sound` wraps the play call with a shared category.
 */
package dev.gardabex.server;

import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Efeitos por tipo: cada tipo tem uma partícula-base e um adorno
 * (segundo pelo tipo), com som de conjuração, impacto e trilha.
 * Aqui só partículas + som.
 */
public final class Fx {

    private Fx() {}

    /**
     * Returns null for any type not listed, such as "normal" or an unknown string, so callers must
     * check before emitting; "fire", "ghost" and "dark" all share the same accent.
     */
    private static class_2394 second(String type) {
        return switch (type) {
            case "fire" -> class_2398.field_11251;
            case "water" -> class_2398.field_11202;
            case "electric" -> class_2398.field_11207;
            case "grass" -> class_2398.field_11211;
            case "ice" -> class_2398.field_11204;
            case "poison" -> class_2398.field_11249;
            case "ghost", "dark" -> class_2398.field_11251;
            case "psychic", "fairy" -> class_2398.field_11215;
            case "ground", "rock" -> class_2398.field_11205;
            case "fighting" -> class_2398.field_11208;
            default -> null;
        };
    }

    /**
     * Unlike `second`, this never returns null, because unlisted types fall to the default sound,
     * so its result can go straight to `sound`.
     */
    private static class_3414 castSound(String type) {
        return switch (type) {
            case "fire" -> class_3417.field_15013;
            case "water" -> class_3417.field_14810;
            case "electric" -> class_3417.field_14956;
            case "ice" -> class_3417.field_15081;
            case "psychic", "fairy" -> class_3417.field_26980;
            case "ghost", "dark", "poison" -> class_3417.field_14858;
            case "fighting", "normal" -> class_3417.field_14840;
            default -> class_3417.field_14970;
        };
    }

    /**
     * Every sound in this class goes through here, with the same category constant and null as the
     * first argument.
     */
    private static void sound(class_3218 level, class_243 at, class_3414 sound, float volume, float pitch) {
        level.method_8396(null, class_2338.method_49638(at), sound, class_3419.field_15254, volume, pitch);
    }

    /** Conjuração: pequena explosão de partículas à frente de quem ataca. */
    public static void cast(class_3218 level, class_243 from, class_243 planarDir, MoveProfile mp) {
        // The burst sits 0.8 times planarDir ahead of from; for example, from (10, 64, 5) with
        // planarDir (1, 0, 0) gives (10.8, 64, 5). The sound below still plays at from, not at
        // this point.
        class_243 at = from.method_1019(planarDir.method_1021(0.8));
        level.method_14199(mp.particle, at.field_1352, at.field_1351, at.field_1350, 14, 0.25, 0.25, 0.25, 0.06);
        sound(level, from, castSound(mp.type), 0.7f, 1.1f);
    }

    /** Trilha de partículas num ponto do caminho. */
    public static void trail(class_3218 level, MoveProfile mp, class_243 at) {
        // This runs once per path point, so it stays light: the type particle with count 5, plus
        // at most one accent when `second` is non-null.
        level.method_14199(mp.particle, at.field_1352, at.field_1351, at.field_1350, 5, 0.14, 0.14, 0.14, 0.015);
        class_2394 second = second(mp.type);
        if (second != null) level.method_14199(second, at.field_1352, at.field_1351, at.field_1350, 1, 0.08, 0.08, 0.08, 0.0);
    }

    /**
     * Corte em leque: partículas varridas à frente e
     * estalo de sweep no centro.
     */
    public static void slash(class_3218 level, class_243 from, class_243 planarDir, MoveProfile mp) {
        // This is the half-angle in degrees, so the fan spans from -60 to +60 around planarDir.
        double half = 60;
        for (int i = 0; i < 9; i++) {
            // Nine samples are spaced 2*60/8 = 15 degrees apart: i=0 gives -60, i=4 gives 0
            // (straight ahead) and i=8 gives +60.
            double angle = Math.toRadians(-half + i * (2 * half / 8));
            double cos = Math.cos(angle), sin = Math.sin(angle);
            // Rotates planarDir in the x/z plane, drops any y component and scales by 1.6. For
            // example, (1, 0, 0) at +60 degrees becomes (0.5, 0, 0.866), then (0.8, 0, 1.386).
            class_243 dir = new class_243(planarDir.field_1352 * cos - planarDir.field_1350 * sin, 0,
                    planarDir.field_1352 * sin + planarDir.field_1350 * cos).method_1021(1.6);
            level.method_14199(mp.particle, from.field_1352 + dir.field_1352, from.field_1351 + 0.2, from.field_1350 + dir.field_1350,
                    2, 0.05, 0.1, 0.05, 0.01);
        }
        // The single centre effect sits at 1.4 along planarDir, just inside the 1.6 arc of the
        // fan.
        class_243 mid = from.method_1019(planarDir.method_1021(1.4));
        level.method_14199(class_2398.field_11227, mid.field_1352, mid.field_1351, mid.field_1350, 1, 0, 0, 0, 0);
        sound(level, from, class_3417.field_14706, 0.7f, 0.9f);
    }

    /** Impacto no alvo: explosão da partícula do tipo + faísca de dano. */
    public static void impact(class_3218 level, class_243 at, MoveProfile mp) {
        // Status moves skip the two hit particles here and, at the sound call below, get the
        // type's cast sound instead of the hit sound.
        if (!mp.isStatus()) {
            level.method_14199(class_2398.field_11236, at.field_1352, at.field_1351, at.field_1350, 1, 0, 0, 0, 0);
            level.method_14199(class_2398.field_11205, at.field_1352, at.field_1351, at.field_1350, 12, 0.4, 0.4, 0.4, 0.25);
        }
        // This uses count 30 against 5 for a trail point, so the impact reads as the larger
        // effect.
        level.method_14199(mp.particle, at.field_1352, at.field_1351, at.field_1350, 30, 0.55, 0.55, 0.55, 0.1);
        class_2394 second = second(mp.type);
        if (second != null) level.method_14199(second, at.field_1352, at.field_1351, at.field_1350, 12, 0.5, 0.5, 0.5, 0.05);
        sound(level, at, mp.isStatus() ? castSound(mp.type) : class_3417.field_15016, 0.8f, 1.2f);
    }

    /** Anel de partículas ao redor de um ponto. */
    public static void aura(class_3218 level, class_243 at, double radius, class_2394 particle) {
        // Sixteen steps of pi/8 (22.5 degrees) cover the circle once. For example, i=4 gives pi/2,
        // which lands at (x, z + radius). Every point stays at the height of at.
        for (int i = 0; i < 16; i++) {
            double angle = (Math.PI * i) / 8.0;
            level.method_14199(particle, at.field_1352 + Math.cos(angle) * radius, at.field_1351, at.field_1350 + Math.sin(angle) * radius, 1, 0, 0.25, 0, 0.02);
        }
        sound(level, at, class_3417.field_14709, 0.4f, 1.5f);
    }
}
