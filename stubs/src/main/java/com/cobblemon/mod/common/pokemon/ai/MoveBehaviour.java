// Stand-in for Cobblemon (MoveBehaviour, a form's ways of moving: flying, swimming). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.pokemon.ai;

public final class MoveBehaviour {
    private final FlyBehaviour fly;
    private final SwimBehaviour swim;

    MoveBehaviour(FlyBehaviour fly, SwimBehaviour swim) { this.fly = fly; this.swim = swim; }

    public FlyBehaviour getFly() { return fly; }

    public SwimBehaviour getSwim() { return swim; }
}
