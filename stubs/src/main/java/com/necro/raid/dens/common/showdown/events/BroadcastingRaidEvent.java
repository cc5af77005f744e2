// Stand-in for Cobblemon Raid Dens (BroadcastingRaidEvent, a raid event run for every player of the raid). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

import java.util.ArrayList;
import net.minecraft.class_3222;

public interface BroadcastingRaidEvent extends RaidEvent {
    @Override default void execute(RaidEventContext ctx) {
        for (class_3222 p : new ArrayList<>(ctx.raid().getPlayers())) run(ctx.raid(), p);
    }
}
