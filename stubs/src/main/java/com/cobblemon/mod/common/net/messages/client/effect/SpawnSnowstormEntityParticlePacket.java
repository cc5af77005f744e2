// Stand-in for Cobblemon (SpawnSnowstormEntityParticlePacket, a particle effect on an entity). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.net.messages.client.effect;

import com.cobblemon.mod.common.api.net.NetworkPacket;
import java.util.List;
import net.minecraft.class_2960;
import net.minecraft.class_8710;

public record SpawnSnowstormEntityParticlePacket(class_2960 effectId, int sourceEntityId, List<String> sourceLocators,
                                                 Integer targetedEntityId, List<String> targetLocators)
        implements NetworkPacket {
    public static final class_8710.class_9154<SpawnSnowstormEntityParticlePacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon", "spawn_snowstorm_entity_particle"));

    @Override public class_8710.class_9154<SpawnSnowstormEntityParticlePacket> method_56479() { return ID; }
}
