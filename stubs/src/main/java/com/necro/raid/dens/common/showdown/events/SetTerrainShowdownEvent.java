// Stand-in for Cobblemon Raid Dens (SetTerrainShowdownEvent: sets the terrain). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

public record SetTerrainShowdownEvent(String terrain) implements ShowdownEvent {
    @Override public String action() { return ">terrain " + terrain; }
}
