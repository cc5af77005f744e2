// Stand-in for Cobblemon Raid Dens (its mod initializer): ticks every active raid at the end of each server tick. Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common;

import com.necro.raid.dens.common.raids.RaidInstance;
import com.necro.raid.dens.common.raids.helpers.RaidHelper;
import java.util.ArrayList;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public class CobblemonRaidDens implements ModInitializer {
    @Override
    public void onInitialize() {
        ServerTickEvents.END_SERVER_TICK.register(s -> {
            for (RaidInstance r : new ArrayList<>(RaidHelper.ACTIVE_RAIDS.values())) r.tick();
        });
    }
}
