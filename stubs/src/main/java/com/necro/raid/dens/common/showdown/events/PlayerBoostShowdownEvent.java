// Stand-in for Cobblemon Raid Dens (PlayerBoostShowdownEvent: boosts the players' stat). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

public record PlayerBoostShowdownEvent(Stat stat, int stages) implements ShowdownEvent {
    @Override public String action() { return ">boost players " + stat.getShowdownId() + " " + stages; }
}
