// Stand-in for Fabric API (ServerPlayConnectionEvents.DISCONNECT): fired when a player leaves the
// stand-in server.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    private ServerPlayConnectionEvents() {}

    public static final Event<Disconnect> DISCONNECT = EventFactory.createArrayBacked(Disconnect.class,
            ls -> (h, s) -> { for (Disconnect l : ls) l.onPlayDisconnect(h, s); });

    public interface Disconnect { void onPlayDisconnect(class_3244 handler, MinecraftServer server); }
}
