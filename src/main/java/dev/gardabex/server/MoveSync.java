/*
 * Keeps the moving flag last reported for each Pokemon entity and later writes it back into the
 * entity's tracked data, along with a matching locomotion pose. report and forget fill and clear a
 * shared map, and apply reads it, doing nothing for entities with no recorded flag.
 */
package dev.gardabex.server;

import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonBehaviourFlag;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class MoveSync {

    private MoveSync() {}

    /**
     * Weak keys let an entity's entry vanish once the entity is garbage-collected, even without
     * forget; the synchronized wrapper locks every access.
     */
    private static final Map<PokemonEntity, Boolean> MOVING =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Records the moving flag last reported for an entity. */
    public static void report(PokemonEntity entity, boolean moving) {
        if (entity == null) {
            return;
        }
        MOVING.put(entity, moving);
    }

    public static void forget(PokemonEntity entity) {
        if (entity == null) {
            return;
        }
        MOVING.remove(entity);
    }

    /** Re-applies the last reported moving flag and the matching locomotion pose (server side). */
    public static void apply(PokemonEntity entity) {
        Boolean moving = MOVING.get(entity);
        if (moving == null || entity.method_37908().field_9236) {
            return;
        }
        try {
            entity.method_5841().method_12778(PokemonEntity.Companion.getMOVING(), moving);
            PoseType current = entity.method_5841().method_12789(PokemonEntity.Companion.getPOSE_TYPE());
            // Only the six locomotion poses are replaced; any other pose keeps its value, though
            // the moving flag above is still written.
            if (current != PoseType.STAND && current != PoseType.WALK
                    && current != PoseType.FLY && current != PoseType.HOVER
                    && current != PoseType.SWIM && current != PoseType.FLOAT) {
                return;
            }

            boolean submerged = entity.method_5869();
            boolean flying = entity.getBehaviourFlag(PokemonBehaviourFlag.FLYING);
            PoseType pose;
            // Being submerged outranks flying: a moving entity that is submerged and has the
            // flying flag still gets SWIM, and a still one gets FLOAT.
            if (moving && submerged) {
                pose = PoseType.SWIM;
            } else if (submerged) {
                pose = PoseType.FLOAT;
            } else if (moving && flying) {
                pose = PoseType.FLY;
            } else if (flying) {
                pose = PoseType.HOVER;
            } else if (moving) {
                pose = PoseType.WALK;
            } else {
                pose = PoseType.STAND;
            }
            entity.method_5841().method_12778(PokemonEntity.Companion.getPOSE_TYPE(), pose);
        } catch (Throwable ignored) {
            // Best effort; failures are ignored.
        }
    }
}
