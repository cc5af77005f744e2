// Stand-in for the RCT mod (TrainerMob, an NPC trainer walking in the world). Not the real code: written from gardabex's reflective calls.
package com.gitlab.srcmc.rctmod.world.entities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1314;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

public class TrainerMob extends class_1314 {
    private final String name;
    private class_1657 opponent;
    /** Each finished battle's result by player: true if the player won. */
    public final Map<UUID, Boolean> results = new HashMap<>();

    public TrainerMob(class_1937 world, String name) {
        super(world);
        this.name = name;
    }

    @Override public class_2561 method_5477() { return class_2561.method_43470(name); }

    public void setOpponent(class_1657 player) { opponent = player; }

    public boolean isInBattle() { return opponent != null; }
}
