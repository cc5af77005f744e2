// Stand-in for Fabric API (ServerLifecycleEvents): fired by the stand-in server.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_6860;
import net.minecraft.server.MinecraftServer;

/**
 * Only three events exist here; Fabric's class also has SERVER_STARTING, SERVER_STOPPED and
 * START_DATA_PACK_RELOAD.
 */
public final class ServerLifecycleEvents {
    private ServerLifecycleEvents() {}

    public static final Event<ServerStarted> SERVER_STARTED = EventFactory.createArrayBacked(ServerStarted.class,
            ls -> s -> { for (ServerStarted l : ls) l.onServerStarted(s); });
    public static final Event<ServerStopping> SERVER_STOPPING = EventFactory.createArrayBacked(ServerStopping.class,
            ls -> s -> { for (ServerStopping l : ls) l.onServerStopping(s); });
    public static final Event<EndDataPackReload> END_DATA_PACK_RELOAD = EventFactory.createArrayBacked(EndDataPackReload.class,
            ls -> (s, rm, ok) -> { for (EndDataPackReload l : ls) l.endDataPackReload(s, rm, ok); });

    public interface ServerStarted { void onServerStarted(MinecraftServer server); }

    public interface ServerStopping { void onServerStopping(MinecraftServer server); }

    public interface EndDataPackReload { void endDataPackReload(MinecraftServer server, class_6860 resources, boolean success); }
}
