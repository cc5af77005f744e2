// Stand-in for Cobblemon (ElementalType, a Pokémon or move type). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.types;

import java.util.HashMap;
import java.util.Map;

public final class ElementalType {
    private static final Map<String, ElementalType> ALL = new HashMap<>();
    private final String name;

    private ElementalType(String name) { this.name = name; }

    /** The one type of this name (types are compared by identity). */
    public static synchronized ElementalType of(String name) {
        return ALL.computeIfAbsent(name, ElementalType::new);
    }

    public String getName() { return name; }
}
