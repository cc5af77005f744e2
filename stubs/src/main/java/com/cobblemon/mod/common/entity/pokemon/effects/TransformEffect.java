// Stand-in for Cobblemon (TransformEffect, an entity taking the look of another Pokémon). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.entity.pokemon.effects;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.concurrent.CompletableFuture;
import kotlin.Unit;

public class TransformEffect {
    private final Pokemon mock;

    /** The flag (true in the mod's call) is not modelled. */
    public TransformEffect(Pokemon mock, boolean flag) { this.mock = mock; }

    public Pokemon getMock() { return mock; }

    /** Takes effect at once, so the future is already complete. */
    public CompletableFuture<Unit> start(PokemonEntity entity) {
        entity.getEffects().mockEffect = this;
        return CompletableFuture.completedFuture(Unit.INSTANCE);
    }
}
