// Stand-in for the RCT mod (RCTMod, its API entry point). Not the real code: written from gardabex's reflective calls.
package com.gitlab.srcmc.rctmod.api;

import com.gitlab.srcmc.rctmod.api.config.ServerConfig;
import com.gitlab.srcmc.rctmod.api.service.TrainerManager;
import com.gitlab.srcmc.rctmod.api.service.TrainerSpawner;

public final class RCTMod {
    private static final RCTMod INSTANCE = new RCTMod();
    private final TrainerManager trainerManager = new TrainerManager();
    private final ServerConfig serverConfig = new ServerConfig();
    private final TrainerSpawner trainerSpawner = new TrainerSpawner(serverConfig, trainerManager);

    private RCTMod() {}

    public static RCTMod getInstance() { return INSTANCE; }

    public TrainerManager getTrainerManager() { return trainerManager; }

    public TrainerSpawner getTrainerSpawner() { return trainerSpawner; }

    public ServerConfig getServerConfig() { return serverConfig; }
}
