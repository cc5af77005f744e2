// Stand-in for Cobblemon (CobblemonMemories, the brain memories Cobblemon adds). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common;

import net.minecraft.class_4140;

public final class CobblemonMemories {
    private CobblemonMemories() {}

    public static final class_4140<Boolean> POKEMON_SLEEPING = new class_4140<>("cobblemon:pokemon_sleeping");
    public static final class_4140<Boolean> POKEMON_DROWSY = new class_4140<>("cobblemon:pokemon_drowsy");
}
