// Stand-in for Cobblemon (PokemonBehaviour, how a form moves). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.pokemon.ai;

public class PokemonBehaviour {
    private final Moving moving;

    public PokemonBehaviour(boolean canFly, boolean canSwimInWater) {
        moving = new Moving(new Fly(canFly), new Swim(canSwimInWater));
    }

    public Moving getMoving() { return moving; }

    public static final class Moving {
        private final Fly fly;
        private final Swim swim;

        Moving(Fly fly, Swim swim) { this.fly = fly; this.swim = swim; }

        public Fly getFly() { return fly; }

        public Swim getSwim() { return swim; }
    }

    public static final class Fly {
        private final boolean canFly;

        Fly(boolean canFly) { this.canFly = canFly; }

        public boolean getCanFly() { return canFly; }
    }

    public static final class Swim {
        private final boolean canSwimInWater;

        Swim(boolean canSwimInWater) { this.canSwimInWater = canSwimInWater; }

        public boolean getCanSwimInWater() { return canSwimInWater; }
    }
}
