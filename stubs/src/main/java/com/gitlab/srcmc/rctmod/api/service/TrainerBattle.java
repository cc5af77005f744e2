// Stand-in for the RCT mod (a trainer battle kept by the TrainerManager). Not the real code: written from gardabex's reflective calls.
package com.gitlab.srcmc.rctmod.api.service;

import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import net.minecraft.class_1657;

public class TrainerBattle {
    private final class_1657 player;
    private final TrainerMob mob;

    TrainerBattle(class_1657 player, TrainerMob mob) { this.player = player; this.mob = mob; }

    /** The battle is over: the trainer records the result and is free again. */
    public void distributeRewards(boolean won) {
        mob.results.put(player.method_5667(), won);
        mob.setOpponent(null);
    }
}
