/*
 * Ties the arena sessions fighting one raid to their shared boss combatant, with a turn counter
 * and a nextTurnAt time. Ended sessions stay in the list but every query skips them, so the first
 * unended session acts as driver and supplies anyPlayer.
 */
package dev.gardabex.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3222;

public final class RaidGroup {

    public final Object raid;
    public final Combatant boss;
    public final List<ArenaSession> sessions = new ArrayList<>();
    private int turn;
    public long nextTurnAt;
    /** IA do boss antes do grupo travá-lo (a de quem criou o grupo). */
    public boolean bossNoAi;

    public RaidGroup(Object raid, Combatant boss) {
        this.raid = raid;
        this.boss = boss;
    }

    /**
     * Order of sessions decides which one drives; null once all have ended.
     */
    public ArenaSession driver() {
        for (ArenaSession s : sessions) if (!s.isEnded()) return s;
        return null;
    }

    public List<Combatant> players() {
        List<Combatant> l = new ArrayList<>();
        for (ArenaSession s : sessions) if (!s.isEnded()) s.collectAlive(l);
        return l;
    }

    public ArenaSession ownerOf(Combatant c) {
        for (ArenaSession s : sessions) if (!s.isEnded() && s.owns(c)) return s;
        return null;
    }

    public class_3222 anyPlayer() {
        ArenaSession d = driver();
        return d == null ? null : d.player;
    }

    /**
     * Pre-increments, so the first call returns 1.
     */
    public int nextTurn() {
        return ++turn;
    }
}
