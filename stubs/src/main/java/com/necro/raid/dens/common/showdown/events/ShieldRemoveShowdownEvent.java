// Stand-in for Cobblemon Raid Dens (ShieldRemoveShowdownEvent: drops the boss's shield). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

public record ShieldRemoveShowdownEvent() implements ShowdownEvent {
    @Override public String action() { return ">shield off"; }
}
