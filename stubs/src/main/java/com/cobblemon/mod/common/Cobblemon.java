// Stand-in for Cobblemon (Cobblemon, the mod object with its storage and player data). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.storage.player.PlayerInstancedDataStoreManager;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();
    private final PokemonStoreManager storage = new PokemonStoreManager();
    private final PlayerInstancedDataStoreManager playerDataManager = new PlayerInstancedDataStoreManager();

    private Cobblemon() {}

    public PokemonStoreManager getStorage() { return storage; }

    public PlayerInstancedDataStoreManager getPlayerDataManager() { return playerDataManager; }
}
