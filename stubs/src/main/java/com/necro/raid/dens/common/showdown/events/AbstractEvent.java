// Stand-in for Cobblemon Raid Dens (AbstractEvent, one event of a boss script). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

public interface AbstractEvent {
    void execute(RaidEventContext ctx);
}
