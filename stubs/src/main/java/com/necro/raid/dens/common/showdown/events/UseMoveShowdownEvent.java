// Stand-in for Cobblemon Raid Dens (UseMoveShowdownEvent: the boss uses a move). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

public record UseMoveShowdownEvent(String move) implements ShowdownEvent {
    @Override public String action() { return ">bossmove " + move; }
}
