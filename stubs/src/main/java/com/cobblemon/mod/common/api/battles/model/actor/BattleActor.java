// Stand-in for Cobblemon (BattleActor, one side of a battle). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.List;
import net.minecraft.class_5250;

public abstract class BattleActor {
    private final class_5250 name;
    private final List<BattlePokemon> pokemonList;

    protected BattleActor(class_5250 name, List<BattlePokemon> pokemonList) {
        this.name = name;
        this.pokemonList = List.copyOf(pokemonList);
    }

    public class_5250 getName() { return name; }

    public List<BattlePokemon> getPokemonList() { return pokemonList; }
}
