// Stand-in for Cobblemon Raid Dens (RaidInstance, one running raid: its boss, players, shared health
// bar, boss scripts and state). Won once the bar has been empty for a while, failed when its time
// runs out or its last player leaves out of lives. Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.raids;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.necro.raid.dens.common.raids.helpers.RaidHelper;
import com.necro.raid.dens.common.raids.scripts.RaidTriggerType;
import com.necro.raid.dens.common.raids.scripts.triggers.RaidTrigger;
import com.necro.raid.dens.common.showdown.events.AbstractEvent;
import com.necro.raid.dens.common.showdown.events.RaidEventContext;
import com.necro.raid.dens.common.util.IRaidAccessor;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.class_3222;

public class RaidInstance {
    /** Ticks the empty bar waits (the boss's faint) before the raid counts as won. */
    private static final int WIN_DELAY = 20;

    public final UUID id = UUID.randomUUID();
    public final PokemonEntity boss;
    private final RaidBoss raidBoss;
    private RaidState raidState = RaidState.NOT_STARTED;
    private final List<class_3222> players = new ArrayList<>();
    private final Set<UUID> failed = new HashSet<>();
    private final Map<RaidTriggerType, List<RaidTrigger>> triggers = new EnumMap<>(RaidTriggerType.class);
    private float currentHealth;
    private int ticksLeft, emptyFor;

    /** Starts a raid on that boss entity, lasting that many ticks once in progress, with its scripts. */
    public RaidInstance(PokemonEntity boss, RaidBoss raidBoss, int ticks, RaidTrigger... scripts) {
        this.boss = boss;
        this.raidBoss = raidBoss;
        this.currentHealth = raidBoss.getHealth();
        this.ticksLeft = ticks;
        for (RaidTrigger t : scripts) triggers.computeIfAbsent(t.type, k -> new ArrayList<>()).add(t);
        ((IRaidAccessor) boss).crd_setRaid(this);
        RaidHelper.ACTIVE_RAIDS.put(id, this);
    }

    public RaidState getRaidState() { return raidState; }

    public boolean isFinished() { return raidState == RaidState.SUCCESS || raidState == RaidState.FAILED; }

    public RaidBoss getRaidBoss() { return raidBoss; }

    public float getCurrentHealth() { return currentHealth; }

    public float getMaxHealth() { return raidBoss.getHealth(); }

    public List<class_3222> getPlayers() { return players; }

    public boolean isPlayerIn(class_3222 p) { return players.stream().anyMatch(x -> x.method_5667().equals(p.method_5667())); }

    /** The player lost the raid (left it out of lives) and may not come back. */
    public boolean hasFailed(class_3222 p) { return failed.contains(p.method_5667()); }

    public void addPlayer(class_3222 p) { if (!isPlayerIn(p)) players.add(p); }

    /** The player leaves; unless its lives are ignored it failed. The last one leaving out of lives fails the raid. */
    public void removePlayer(class_3222 p, PokemonBattle battle, boolean ignoreLives) {
        players.removeIf(x -> x.method_5667().equals(p.method_5667()));
        if (!ignoreLives) failed.add(p.method_5667());
        if (players.isEmpty() && !ignoreLives && raidState == RaidState.IN_PROGRESS) finish(RaidState.FAILED);
    }

    /** A player's damage to the boss lowers the shared bar (a negative amount raises it), kept within 0..max. */
    public void syncHealth(class_3222 p, PokemonBattle battle, float damage) {
        if (raidState != RaidState.IN_PROGRESS || !isPlayerIn(p)) return;
        currentHealth = Math.max(0f, Math.min(getMaxHealth(), currentHealth - damage));
    }

    /** Runs the events of that type's triggers whose count matches the value. */
    public void runScripts(RaidTriggerType type, PokemonBattle battle, Supplier<Integer> value) {
        int v = value.get();
        RaidEventContext ctx = new RaidEventContext(this, battle);
        for (RaidTrigger t : triggers.getOrDefault(type, List.of()))
            if (t.at == v) for (AbstractEvent e : new ArrayList<>(t.events())) e.execute(ctx);
    }

    /** One server tick while in progress: the empty bar wins after WIN_DELAY, the clock running out fails. */
    public void tick() {
        if (raidState != RaidState.IN_PROGRESS) return;
        if (currentHealth <= 0f) { if (++emptyFor >= WIN_DELAY) finish(RaidState.SUCCESS); }
        else if (--ticksLeft <= 0) finish(RaidState.FAILED);
    }

    private void finish(RaidState s) {
        raidState = s;
        RaidHelper.ACTIVE_RAIDS.remove(id);
    }
}
