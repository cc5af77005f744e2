// Stand-in for Cobblemon (AspectPropertyType, the Pokémon property that forces an aspect on). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.pokemon.properties;

public final class AspectPropertyType {
    public static final AspectPropertyType INSTANCE = new AspectPropertyType();

    private AspectPropertyType() {}

    public AspectProperty fromString(String value) { return new AspectProperty(value, true); }
}
