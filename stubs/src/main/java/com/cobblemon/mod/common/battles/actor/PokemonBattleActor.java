// Stand-in for Cobblemon (PokemonBattleActor, a wild Pokémon in a battle). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.List;
import net.minecraft.class_2561;

public class PokemonBattleActor extends BattleActor {
    private final PokemonEntity entity;

    public PokemonBattleActor(PokemonEntity entity) {
        super(class_2561.method_43470(entity.getPokemon().getSpecies().getName()),
                List.of(new BattlePokemon(entity.getPokemon())));
        this.entity = entity;
    }

    public PokemonEntity getEntity() { return entity; }
}
