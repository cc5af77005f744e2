// Stand-in for Cobblemon Raid Dens (RaidTrigger, one boss script: its events run when the trigger's count is reached). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.raids.scripts.triggers;

import com.necro.raid.dens.common.raids.scripts.RaidTriggerType;
import com.necro.raid.dens.common.showdown.events.AbstractEvent;
import java.util.List;

public class RaidTrigger {
    public final RaidTriggerType type;
    /** The turn number (TURN) or player count (JOIN) this trigger fires at. */
    public final int at;
    private List<AbstractEvent> events;

    public RaidTrigger(RaidTriggerType type, int at, List<AbstractEvent> events) {
        this.type = type;
        this.at = at;
        this.events = events;
    }

    public List<AbstractEvent> events() { return events; }
}
