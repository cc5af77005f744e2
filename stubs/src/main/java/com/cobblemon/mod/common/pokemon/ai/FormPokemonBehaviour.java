// Stand-in for Cobblemon (FormPokemonBehaviour, how a form moves). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.pokemon.ai;

public class FormPokemonBehaviour {
    private final MoveBehaviour moving;

    public FormPokemonBehaviour(boolean canFly, boolean canSwimInWater) {
        moving = new MoveBehaviour(new FlyBehaviour(canFly), new SwimBehaviour(canSwimInWater));
    }

    public MoveBehaviour getMoving() { return moving; }
}
