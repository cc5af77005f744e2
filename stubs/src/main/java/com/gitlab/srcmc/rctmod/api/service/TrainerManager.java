// Stand-in for the RCT mod (TrainerManager: trainer battles by player, data loading state, player level). Not the real code: written from gardabex's reflective calls.
package com.gitlab.srcmc.rctmod.api.service;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

public class TrainerManager {
    private final Map<UUID, TrainerBattle> battles = new HashMap<>();
    /** Data packs changed and the trainers are not reloaded yet / are being loaded. */
    public boolean reloadRequired, loading;

    public void addBattle(class_1657 player, TrainerMob mob) { battles.put(player.method_5667(), new TrainerBattle(player, mob)); }

    public Optional<TrainerBattle> getBattle(UUID player) { return Optional.ofNullable(battles.get(player)); }

    public void removeBattle(UUID player) { battles.remove(player); }

    public boolean isReloadRequired() { return reloadRequired; }

    public boolean isLoading() { return loading; }

    /** The highest level in the player's party (0 without Pokémon). */
    public int getPlayerLevel(class_3222 player) {
        int max = 0;
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(player)) max = Math.max(max, p.getLevel());
        return max;
    }

    /** Party Pokémon able to battle. */
    public int getActivePokemon(class_3222 player) {
        int n = 0;
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(player)) if (!p.isFainted()) n++;
        return n;
    }
}
