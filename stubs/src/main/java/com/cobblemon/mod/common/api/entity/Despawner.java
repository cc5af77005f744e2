// Stand-in for Cobblemon (Despawner, which decides when an entity despawns). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.entity;

import net.minecraft.class_1297;

public interface Despawner<T extends class_1297> {
    void beginTracking(T entity);

    boolean shouldDespawn(T entity);
}
