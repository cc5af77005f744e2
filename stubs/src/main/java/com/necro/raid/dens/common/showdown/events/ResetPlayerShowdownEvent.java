// Stand-in for Cobblemon Raid Dens (ResetPlayerShowdownEvent: clears the players' drops and status). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

public record ResetPlayerShowdownEvent() implements ShowdownEvent {
    @Override public String action() { return ">reset players"; }
}
