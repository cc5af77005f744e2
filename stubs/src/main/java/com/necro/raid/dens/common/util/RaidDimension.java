// Stand-in for Cobblemon Raid Dens (the raid dimension it registers): a server world under the raid dimension's key. Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.util;

import net.minecraft.class_3218;
import net.minecraft.class_5321;

public class RaidDimension extends class_3218 {
    private final class_5321 key = new class_5321(RaidUtils.RAID_DIMENSION);

    @Override public class_5321 method_27983() { return key; }
}
