// Stand-in for Cobblemon Raid Dens (RaidHelper): the running raids by id. Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.raids.helpers;

import com.necro.raid.dens.common.raids.RaidInstance;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RaidHelper {
    private RaidHelper() {}

    public static final Map<UUID, RaidInstance> ACTIVE_RAIDS = new HashMap<>();
}
