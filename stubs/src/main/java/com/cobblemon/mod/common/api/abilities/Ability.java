// Stand-in for Cobblemon (Ability, a Pokémon ability). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.abilities;

public class Ability {
    private final String name;

    public Ability(String name) { this.name = name; }

    public String getName() { return name; }
}
