// Stand-in for Cobblemon (BattleType, singles or doubles). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.battles;

public interface BattleType {
    /** The two formats the stand-in game starts battles in. */
    BattleType SINGLES = () -> 1, DOUBLES = () -> 2;

    int getSlotsPerActor();
}
