// Stand-in for Cobblemon (TransformEffect, an entity taking the look of another Pokémon). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.entity.pokemon.effects;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

public class TransformEffect {
    private final Pokemon mock;

    /** The flag (true in the mod's call) is not modelled. */
    public TransformEffect(Pokemon mock, boolean flag) { this.mock = mock; }

    public Pokemon getMock() { return mock; }

    public void start(PokemonEntity entity) { entity.getEffects().mockEffect = this; }
}
