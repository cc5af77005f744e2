// Stand-in for Cobblemon Raid Dens (IRaidAccessor, what its mixin adds to every Pokémon entity). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.util;

import com.necro.raid.dens.common.raids.RaidInstance;
import com.necro.raid.dens.common.raids.RaidState;
import java.util.UUID;

public interface IRaidAccessor {
    boolean crd_isRaidBoss();

    UUID crd_getRaidId();

    RaidState crd_getRaidState();

    /** Makes this entity the boss of that raid. */
    void crd_setRaid(RaidInstance raid);
}
