// Stand-in for the RCT mod (TrainerCard, the item that lets trainers spawn for its holder). Not the real code: written from gardabex's reflective calls.
package com.gitlab.srcmc.rctmod.world.items;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;

public class TrainerCard extends class_1792 {
    /** Whether the player carries a trainer card in the inventory. */
    public static boolean has(class_1657 player) {
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++)
            if (inv.method_5438(i).method_7909() instanceof TrainerCard && !inv.method_5438(i).method_7960()) return true;
        return false;
    }
}
