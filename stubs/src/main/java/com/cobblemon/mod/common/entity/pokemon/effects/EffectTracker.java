// Stand-in for Cobblemon (EffectTracker, the effects on a Pokémon entity (its mock look)). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.entity.pokemon.effects;

public class EffectTracker {
    TransformEffect mockEffect;

    /** The effect changing how the entity looks, or null. */
    public TransformEffect getMockEffect() { return mockEffect; }

    /** Removes every effect, restoring the entity's own look. */
    public void wipe() { mockEffect = null; }
}
