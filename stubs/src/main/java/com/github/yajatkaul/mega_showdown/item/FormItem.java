// Stand-in for Mega Showdown (a held item that changes one species' form: mega stones, primal orbs). Not the real code: written from the mod's calls.
package com.github.yajatkaul.mega_showdown.item;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.Collection;
import net.minecraft.class_1792;

public class FormItem extends class_1792 {
    public final String species, aspect;

    public FormItem(String species, String aspect) {
        this.species = species;
        this.aspect = aspect;
    }

    /** The aspect the Pokémon's held item gives it, when the item is for its species and of one of those kinds; else null. */
    public static String given(Pokemon pokemon, Collection<String> kinds) {
        return pokemon.heldItem().method_7909() instanceof FormItem f && !pokemon.heldItem().method_7960()
                && f.species.equalsIgnoreCase(pokemon.getSpecies().getName()) && kinds.contains(f.aspect) ? f.aspect : null;
    }
}
