// Stand-in for Cobblemon (PlayPosableAnimationPacket, plays animations on an entity). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.net.messages.client.animation;

import com.cobblemon.mod.common.api.net.NetworkPacket;
import java.util.List;
import java.util.Set;
import net.minecraft.class_2960;
import net.minecraft.class_8710;

public record PlayPosableAnimationPacket(int entityId, Set<String> animation, List<String> expressions)
        implements NetworkPacket {
    public static final class_8710.class_9154<PlayPosableAnimationPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon", "play_posable_animation"));

    @Override public class_8710.class_9154<PlayPosableAnimationPacket> method_56479() { return ID; }
}
