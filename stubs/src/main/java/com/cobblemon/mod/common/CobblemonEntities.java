// Stand-in for Cobblemon (CobblemonEntities, the entity kinds Cobblemon adds). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import net.minecraft.class_1299;

public final class CobblemonEntities {
    private CobblemonEntities() {}

    public static final class_1299<EmptyPokeBallEntity> EMPTY_POKEBALL = new class_1299<>("cobblemon:empty_pokeball");
}
