// Stand-in for Cobblemon (IllusionEffect, a Pokémon sent out in the look of another). Not the real code: written from the mod's calls;
// the mod only passes null for it, so it is not modelled.
package com.cobblemon.mod.common.entity.pokemon.effects;

public class IllusionEffect {
    private IllusionEffect() {}
}
