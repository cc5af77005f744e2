// Stand-in for Cobblemon (EffectTracker, the effects on a Pokémon entity (its mock look)). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.entity.pokemon.effects;

import java.util.concurrent.CompletableFuture;
import kotlin.Unit;

public class EffectTracker {
    TransformEffect mockEffect;

    /** The effect changing how the entity looks, or null. */
    public TransformEffect getMockEffect() { return mockEffect; }

    /** Removes every effect, restoring the entity's own look; done at once, so the future is already complete. */
    public CompletableFuture<Unit> wipe() {
        mockEffect = null;
        return CompletableFuture.completedFuture(Unit.INSTANCE);
    }
}
