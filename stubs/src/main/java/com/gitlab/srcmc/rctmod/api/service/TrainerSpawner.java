// Stand-in for the RCT mod (TrainerSpawner: spawns trainers near players within the config's limits and counts them). Not the real code: written from gardabex's reflective calls.
package com.gitlab.srcmc.rctmod.api.service;

import com.gitlab.srcmc.rctmod.api.config.ServerConfig;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import com.gitlab.srcmc.rctmod.world.items.TrainerCard;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class TrainerSpawner {
    private static final String[] NAMES = {"Youngster Joey", "Lass Dana", "Hiker Bruno", "Swimmer Mia"};
    private final ServerConfig config;
    private final TrainerManager manager;
    private final Random rng = new Random();
    /** Each spawned trainer and the player it was spawned for. */
    private final Map<TrainerMob, UUID> spawned = new LinkedHashMap<>();

    public TrainerSpawner(ServerConfig config, TrainerManager manager) { this.config = config; this.manager = manager; }

    public int getSpawnCount(UUID player) {
        spawned.keySet().removeIf(TrainerMob::method_31481);
        int n = 0;
        for (UUID u : spawned.values()) if (u.equals(player)) n++;
        return n;
    }

    public int getSpawnCount() {
        spawned.keySet().removeIf(TrainerMob::method_31481);
        return spawned.size();
    }

    /** One try: within the limits, a trainer appears 8 to 24 blocks from the player if the spot drawn is free. */
    public boolean attemptSpawnFor(class_3222 player) {
        class_3218 world = player.method_51469();
        String dim = world.method_27983().method_29177().toString();
        if (manager.getPlayerLevel(player) <= 0 || manager.isLoading() || manager.isReloadRequired()
                || getSpawnCount(player.method_5667()) >= config.maxTrainersPerPlayer || getSpawnCount() >= config.maxTrainersTotal
                || config.dimensionBlacklist.contains(dim) || !config.dimensionWhitelist.isEmpty() && !config.dimensionWhitelist.contains(dim)
                || config.spawningRequiresTrainerCard && !TrainerCard.has(player)) return false;
        double a = rng.nextDouble() * Math.PI * 2, d = 8 + rng.nextDouble() * 16;
        TrainerMob mob = new TrainerMob(world, NAMES[rng.nextInt(NAMES.length)]);
        mob.method_5814(player.method_23317() + Math.cos(a) * d, world.groundY, player.method_23321() + Math.sin(a) * d);
        if (!world.method_8587(mob, mob.method_5829())) return false;
        world.method_8649(mob);
        spawned.put(mob, player.method_5667());
        return true;
    }
}
