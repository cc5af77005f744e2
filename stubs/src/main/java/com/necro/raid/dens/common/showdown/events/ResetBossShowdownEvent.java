// Stand-in for Cobblemon Raid Dens (ResetBossShowdownEvent: clears the boss's drops and status). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

public record ResetBossShowdownEvent() implements ShowdownEvent {
    @Override public String action() { return ">reset boss"; }
}
