// Stand-in for Cobblemon Raid Dens (the context a boss script's events run in: the raid and the battle that set it off, if any). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.necro.raid.dens.common.raids.RaidInstance;

public record RaidEventContext(RaidInstance raid, PokemonBattle battle) {}
