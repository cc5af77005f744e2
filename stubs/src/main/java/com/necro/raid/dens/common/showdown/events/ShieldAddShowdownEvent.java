// Stand-in for Cobblemon Raid Dens (ShieldAddShowdownEvent: raises the boss's shield). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

public record ShieldAddShowdownEvent() implements ShowdownEvent {
    @Override public String action() { return ">shield on"; }
}
