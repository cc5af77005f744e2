// Stand-in for Cobblemon Raid Dens (RaidBoss, a boss's raid data: lobby size, party size, health bar). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.raids;

public class RaidBoss {
    private final int maxPlayers, raidPartySize;
    private final float health;

    public RaidBoss(int maxPlayers, int raidPartySize, float health) {
        this.maxPlayers = maxPlayers;
        this.raidPartySize = raidPartySize;
        this.health = health;
    }

    public int getMaxPlayers() { return maxPlayers; }

    public int getRaidPartySize() { return raidPartySize; }

    public float getHealth() { return health; }
}
