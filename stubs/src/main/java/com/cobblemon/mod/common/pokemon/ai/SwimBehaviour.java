// Stand-in for Cobblemon (SwimBehaviour, whether a form can swim in water). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.pokemon.ai;

public final class SwimBehaviour {
    private final boolean canSwimInWater;

    SwimBehaviour(boolean canSwimInWater) { this.canSwimInWater = canSwimInWater; }

    public boolean getCanSwimInWater() { return canSwimInWater; }
}
