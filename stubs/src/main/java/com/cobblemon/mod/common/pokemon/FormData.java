// Stand-in for Cobblemon (FormData, one form of a species). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.pokemon.ai.FormPokemonBehaviour;
import java.util.List;

public class FormData {
    private final List<String> aspects;
    private final FormPokemonBehaviour behaviour;
    private boolean dynamaxBlocked;

    /** A form is taken by a Pokémon that has all of its aspects; the standard form has none. */
    public FormData(List<String> aspects, FormPokemonBehaviour behaviour) {
        this.aspects = List.copyOf(aspects);
        this.behaviour = behaviour;
    }

    public List<String> getAspects() { return aspects; }

    public FormPokemonBehaviour getBehaviour() { return behaviour; }

    /** Forms that can never Dynamax. */
    public boolean getDynamaxBlocked() { return dynamaxBlocked; }

    public void setDynamaxBlocked(boolean blocked) { dynamaxBlocked = blocked; }
}
