// Stand-in for Cobblemon Raid Dens (ShowdownEvent, a script event written into the battle's Showdown). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

public interface ShowdownEvent extends AbstractEvent {
    /** The Showdown instruction this event writes. */
    String action();

    @Override default void execute(RaidEventContext ctx) {
        if (ctx.battle() != null) ctx.battle().writeShowdownAction(action());
    }
}
