// Stand-in for Cobblemon (an NPC trainer in a battle). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.List;
import net.minecraft.class_2561;

public class TrainerBattleActor extends BattleActor {
    public TrainerBattleActor(String name, List<BattlePokemon> team) {
        super(class_2561.method_43470(name), team);
    }
}
