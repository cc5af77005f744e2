// Stand-in for Cobblemon Raid Dens (SetWeatherShowdownEvent: sets the weather). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

public record SetWeatherShowdownEvent(String weather) implements ShowdownEvent {
    @Override public String action() { return ">weather " + weather; }
}
