// Stand-in for Cobblemon (NetworkPacket, a payload Cobblemon sends to players). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.net;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import standin.Connection;

public interface NetworkPacket extends class_8710 {
    default void sendToPlayers(Iterable<class_3222> players) {
        for (class_3222 p : players) Connection.of(p).toClient(this);
    }
}
