// Stand-in for Cobblemon (GeneralPlayerData, a player's Cobblemon data (key items)). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.storage.player;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.class_2960;

public class GeneralPlayerData {
    private final Set<class_2960> keyItems = new HashSet<>();

    public Set<class_2960> getKeyItems() { return keyItems; }
}
