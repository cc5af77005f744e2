// Stand-in for Cobblemon (the property parsed by AspectPropertyType / UnaspectPropertyType). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.pokemon.properties;

import com.cobblemon.mod.common.pokemon.Pokemon;

public final class AspectProperty {
    private final String aspect;
    private final boolean on;

    AspectProperty(String aspect, boolean on) {
        this.aspect = aspect;
        this.on = on;
    }

    /** Puts the aspect on the Pokémon, or takes it off. */
    public void apply(Pokemon pokemon) {
        if (on) pokemon.getAspects().add(aspect); else pokemon.getAspects().remove(aspect);
    }
}
