/*
 * Describes each status the quick technique can apply, with a display label, a message phrase, a
 * packed 0xRRGGBB colour and a particle. of turns a stored index back into a status, duration
 * picks how many ticks it lasts, and locksActions marks the statuses that stop the Pokémon from
 * acting.
 */
package dev.gardabex.server;

import java.util.Random;

import net.minecraft.class_2394;
import net.minecraft.class_2398;

/** Status alterado pela Técnica Rápida, com rótulo, mensagem, cor e partícula. */
public enum RtStatus {
    NONE("", "", 0xFFFFFF, net.minecraft.class_2398.field_11205),
    BURN("Queimadura", "foi queimado!", 0xFF7A1F, net.minecraft.class_2398.field_11240),
    POISON("Veneno", "foi envenenado!", 0xB050E0, net.minecraft.class_2398.field_11249),
    PARALYSIS("Paralisia", "foi paralisado!", 0xFFE040, net.minecraft.class_2398.field_29644),
    SLEEP("Sono", "adormeceu!", 0x8888FF, net.minecraft.class_2398.field_11224),
    FREEZE("Congelado", "foi congelado!", 0x80E0FF, net.minecraft.class_2398.field_28013);

    public final String label;
    public final String verb;
    public final int rgb;
    public final net.minecraft.class_2394 particle;

    RtStatus(String label, String verb, int rgb, net.minecraft.class_2394 particle) {
        this.label = label;
        this.verb = verb;
        this.rgb = rgb;
        this.particle = particle;
    }

    /**
     * Maps an index to a constant by declaration order, so reordering the constants changes what
     * stored indexes mean; a negative or too-large index gives NONE, e.g. of(6) or of(-1) yields
     * NONE.
     */
    public static RtStatus of(int i) {
        RtStatus[] v = values();
        return i >= 0 && i < v.length ? v[i] : NONE;
    }

    /** Duração em ticks (0 para NONE). */
    public int duration(Random r) {
        return switch (this) {
            case BURN -> 240;
            case POISON -> 260;
            case PARALYSIS -> 240;
            // nextInt(41) returns 0 to 40, so sleep lasts 60 to 100 ticks; freeze below works the
            // same way with 50 to 80 ticks.
            case SLEEP -> 60 + r.nextInt(41);
            case FREEZE -> 50 + r.nextInt(31);
            default -> 0;
        };
    }

    /** True se este status TRAVA a ação do Pokémon. */
    public boolean locksActions() {
        return this == SLEEP || this == FREEZE;
    }
}
