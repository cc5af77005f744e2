// Stand-in for Cobblemon Raid Dens (RaidState, a raid's state). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.raids;

public enum RaidState { NOT_STARTED, IN_PROGRESS, SUCCESS, FAILED }
