// Stand-in for Cobblemon (UnaspectPropertyType, the Pokémon property that takes a forced aspect off). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.pokemon.properties;

public final class UnaspectPropertyType {
    public static final UnaspectPropertyType INSTANCE = new UnaspectPropertyType();

    private UnaspectPropertyType() {}

    public AspectProperty fromString(String value) { return new AspectProperty(value, false); }
}
