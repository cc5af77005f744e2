// Stand-in for Cobblemon Raid Dens (RaidEvent, a script event acting on the raid for a player). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.necro.raid.dens.common.raids.RaidInstance;
import net.minecraft.class_3222;

public interface RaidEvent extends AbstractEvent {
    void run(RaidInstance raid, class_3222 player);

    /** Runs for the player of the battle that set the script off. */
    @Override default void execute(RaidEventContext ctx) {
        if (ctx.battle() == null) return;
        for (BattleActor a : ctx.battle().getActors())
            if (a instanceof PlayerBattleActor p && p.getEntity() != null) run(ctx.raid(), p.getEntity());
    }
}
