// Stand-in for Cobblemon (PlayerBattleActor, a player in a battle). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.List;
import net.minecraft.class_3222;

public class PlayerBattleActor extends BattleActor {
    private final class_3222 player;

    public PlayerBattleActor(class_3222 player, List<BattlePokemon> team) {
        super(player.method_5477().method_27661(), team);
        this.player = player;
    }

    /** The player, or null once it has left the world. */
    public class_3222 getEntity() { return player.method_31481() ? null : player; }
}
