// Stand-in for Cobblemon Raid Dens (RaidBoostShowdownEvent: boosts the boss's stat). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

public record RaidBoostShowdownEvent(Stat stat, int stages) implements ShowdownEvent {
    @Override public String action() { return ">boost boss " + stat.getShowdownId() + " " + stages; }
}
