// Stand-in for Cobblemon Raid Dens (a raid event telling its player a message). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

import com.necro.raid.dens.common.raids.RaidInstance;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public record MessageRaidEvent(String key) implements RaidEvent {
    @Override public void run(RaidInstance raid, class_3222 player) { player.method_7353(class_2561.method_43471(key), false); }
}
