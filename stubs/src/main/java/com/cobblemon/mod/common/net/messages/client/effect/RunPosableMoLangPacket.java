// Stand-in for Cobblemon (RunPosableMoLangPacket, runs MoLang on an entity). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.net.messages.client.effect;

import com.cobblemon.mod.common.api.net.NetworkPacket;
import java.util.Set;
import net.minecraft.class_2960;
import net.minecraft.class_8710;

public record RunPosableMoLangPacket(int entityId, Set<String> expressions) implements NetworkPacket {
    public static final class_8710.class_9154<RunPosableMoLangPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cobblemon", "run_posable_molang"));

    @Override public class_8710.class_9154<RunPosableMoLangPacket> method_56479() { return ID; }
}
