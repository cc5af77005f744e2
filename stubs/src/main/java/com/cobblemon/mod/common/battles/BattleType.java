// Stand-in for Cobblemon (BattleType, singles or doubles). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.battles;

public enum BattleType {
    SINGLES(1), DOUBLES(2);

    private final int slotsPerActor;

    BattleType(int slotsPerActor) { this.slotsPerActor = slotsPerActor; }

    public int getSlotsPerActor() { return slotsPerActor; }
}
