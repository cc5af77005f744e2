// Stand-in for Mega Showdown (GimmickTurnCheck: which battle gimmicks a player's items allow). Not the real code: written from the mod's calls.
package com.github.yajatkaul.mega_showdown.gimmick;

import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.github.yajatkaul.mega_showdown.MegaShowdown;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_3222;

public final class GimmickTurnCheck {
    static { MegaShowdown.requireInstalled(); }

    private GimmickTurnCheck() {}

    /** The player carries the gimmick's key item: the Mega Bracelet or the Dynamax Band. */
    public static boolean hasGimmick(ShowdownMoveset.Gimmick gimmick, class_3222 player) {
        class_1792 want = gimmick == ShowdownMoveset.Gimmick.MEGA_EVOLUTION ? MegaShowdown.MEGA_BRACELET
                : gimmick == ShowdownMoveset.Gimmick.DYNAMAX ? MegaShowdown.DYNAMAX_BAND : null;
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++)
            if (!inv.method_5438(i).method_7960() && inv.method_5438(i).method_7909() == want) return true;
        return false;
    }

    /** The turn's check: whether the player can use any gimmick at all. */
    public static boolean check(class_3222 player) {
        for (ShowdownMoveset.Gimmick g : ShowdownMoveset.Gimmick.values()) if (hasGimmick(g, player)) return true;
        return false;
    }
}
