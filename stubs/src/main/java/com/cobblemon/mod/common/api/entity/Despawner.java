// Stand-in for Cobblemon (Despawner, which decides when an entity despawns). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.entity;

public interface Despawner<T> {
    void beginTracking(T entity);

    boolean shouldDespawn(T entity);
}
