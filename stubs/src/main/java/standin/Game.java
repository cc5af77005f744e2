// Stand-in game: does the host's part the way Fabric and Minecraft would. It loads the mods found
// by their fabric.mod.json (main entrypoints for the server side, client entrypoints for the client
// side), registers commands, starts the server, lets players join and leave, and ticks the server
// and the client, carrying payloads between them. One game per JVM, like the real one.
package standin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_6860;
import net.minecraft.class_746;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

public final class Game {
    private static Game current;

    public final MinecraftServer server = new MinecraftServer();
    public final class_310 client = class_310.method_1551();

    /** Starts the game once; later calls return the running one. */
    public static synchronized Game start() {
        if (current == null) current = new Game();
        return current;
    }

    private Game() {
        server.world = new class_3218();
        for (ModInitializer m : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) m.onInitialize();
        for (ClientModInitializer m : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class))
            m.onInitializeClient();
        CommandRegistrationCallback.EVENT.invoker().register(server.dispatcher, new class_7157(), class_2170.class_5364.field_25421);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    /** A player joins the server at the origin; the first one plays through the stand-in client. */
    public class_3222 join(String name) {
        class_3222 p = new class_3222(server, server.world, name);
        p.method_5814(0.5, server.world.groundY, 0.5);
        server.world.method_8649(p);
        server.players.add(p);
        Connection c = Connection.of(p);
        if (Connection.client() == null) {
            Connection.attachClient(c);
            client.field_1687 = new class_638(server.world);
            client.field_1724 = new class_746(client.field_1687, name);
            client.field_1724.method_5814(p.method_23317(), p.method_23318(), p.method_23321());
        }
        return p;
    }

    /** The player leaves (disconnects): the server and, for the client's player, the client are told. */
    public void leave(class_3222 p) {
        boolean own = Connection.client() != null && Connection.client().player == p;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(p), server);
        server.players.remove(p);
        server.world.entities.remove(p);
        Connection.remove(p);
        if (own) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), client);
            client.field_1724 = null;
            client.field_1687 = null;
            client.method_1507(null);
        }
    }

    /** n game ticks: what the client sent reaches the server, the server ticks, its replies reach the client, the client ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            Connection.flushToServer();
            server.tick();
            Connection.flushToClient();
            Connection c = Connection.client();
            if (c == null) continue;
            // the server owns where the player stands; the client's copy follows it
            client.field_1724.method_5814(c.player.method_23317(), c.player.method_23318(), c.player.method_23321());
            client.tick();
        }
    }

    /** The server begins to stop (SERVER_STOPPING); the stand-in keeps running afterwards. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    /** /reload: the data packs are read again and END_DATA_PACK_RELOAD fires. */
    public void reload() {
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(server, (class_6860) server.method_34864(), true);
    }

    /** Runs a command line (without the slash) from that source, as the server would. */
    public int command(class_2168 source, String line) throws CommandSyntaxException {
        return server.dispatcher.execute(line, source);
    }
}
