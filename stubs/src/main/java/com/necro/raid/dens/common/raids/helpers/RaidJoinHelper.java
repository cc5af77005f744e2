// Stand-in for Cobblemon Raid Dens (RaidJoinHelper): the players who joined a raid's lobby. Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.raids.helpers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_3222;

public final class RaidJoinHelper {
    private RaidJoinHelper() {}

    private static final Set<UUID> PARTICIPANTS = new HashSet<>();

    /** The player joined a raid den's lobby. */
    public static void addParticipant(class_3222 player) { PARTICIPANTS.add(player.method_5667()); }

    /** The flag (whether to tell the player) is not modelled: gardabex passes false. */
    public static boolean isParticipating(class_3222 player, boolean message) {
        return PARTICIPANTS.contains(player.method_5667());
    }
}
