// Stand-in for Cobblemon (FlyBehaviour, whether a form can fly). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.pokemon.ai;

public final class FlyBehaviour {
    private final boolean canFly;

    FlyBehaviour(boolean canFly) { this.canFly = canFly; }

    public boolean getCanFly() { return canFly; }
}
