// Stand-in for the RCT mod (its server config: spawn limits, trainer card, dimension lists). Not the real code: written from gardabex's reflective calls.
package com.gitlab.srcmc.rctmod.api.config;

import java.util.ArrayList;
import java.util.List;

public class ServerConfig {
    public int maxTrainersPerPlayer = 3, maxTrainersTotal = 20;
    public boolean spawningRequiresTrainerCard;
    public final List<String> dimensionBlacklist = new ArrayList<>(), dimensionWhitelist = new ArrayList<>();

    public int maxTrainersPerPlayer() { return maxTrainersPerPlayer; }

    public int maxTrainersTotal() { return maxTrainersTotal; }

    public boolean spawningRequiresTrainerCard() { return spawningRequiresTrainerCard; }

    public List<String> dimensionBlacklist() { return dimensionBlacklist; }

    public List<String> dimensionWhitelist() { return dimensionWhitelist; }
}
