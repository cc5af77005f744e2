// Stand-in for Cobblemon Raid Dens (RaidTriggerType, when a boss script runs). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.raids.scripts;

public enum RaidTriggerType { JOIN, TURN }
