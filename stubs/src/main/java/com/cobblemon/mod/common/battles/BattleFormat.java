// Stand-in for Cobblemon (BattleFormat, the rules of a battle). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.battles;

public class BattleFormat {
    private final BattleType battleType;

    public BattleFormat(BattleType battleType) { this.battleType = battleType; }

    public BattleType getBattleType() { return battleType; }
}
