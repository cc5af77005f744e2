// Stand-in for Cobblemon (PlayerInstancedDataStoreManager, each player's data by UUID). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.storage.player;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_3222;

public class PlayerInstancedDataStoreManager {
    private final Map<UUID, GeneralPlayerData> data = new HashMap<>();

    public GeneralPlayerData getGenericData(class_3222 player) {
        return data.computeIfAbsent(player.method_5667(), u -> new GeneralPlayerData());
    }
}
