// Stand-in game: a player's connection between the stand-in server and the stand-in client. Payloads
// are queued as they would be on the wire and handed over on the receiving side's next tick.
package standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class Connection {
    private static final Map<UUID, Connection> ALL = new LinkedHashMap<>();
    private static Connection client;

    public final class_3222 player;
    /** Every payload the server sent this player, as decoded from the wire. */
    public final List<class_8710> received = new ArrayList<>();
    /** Every payload this player's client sent the server, as encoded for the wire. */
    public final List<class_8710> sent = new ArrayList<>();
    private final Deque<class_8710> toServer = new ArrayDeque<>(), toClient = new ArrayDeque<>();

    private Connection(class_3222 player) { this.player = player; }

    public static Connection of(class_3222 player) {
        return ALL.computeIfAbsent(player.method_5667(), u -> new Connection(player));
    }

    /** The connection the stand-in client plays through, or null. */
    public static Connection client() { return client; }

    static void attachClient(Connection c) { client = c; }

    static void remove(class_3222 player) {
        Connection c = ALL.remove(player.method_5667());
        if (c == client) client = null;
    }

    static void reset() { ALL.clear(); client = null; }

    public void toClient(class_8710 payload) {
        received.add(payload);
        if (this == client) toClient.add(payload);
    }

    public void toServer(class_8710 payload) {
        sent.add(payload);
        toServer.add(payload);
    }

    static void flushToServer() {
        for (Connection c : new ArrayList<>(ALL.values()))
            while (!c.toServer.isEmpty()) ServerPlayNetworking.receive(c.player, c.toServer.poll());
    }

    static void flushToClient() {
        if (client != null) while (!client.toClient.isEmpty()) ClientPlayNetworking.receive(client.toClient.poll());
    }

    public <T> List<T> received(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (class_8710 p : received) if (type.isInstance(p)) out.add(type.cast(p));
        return out;
    }
}
