// Stand-in for Fabric API (ServerPlayNetworking): server receivers by payload id, and sending a
// payload to a player's connection (encoded and decoded through its codec).
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import standin.Connection;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        Connection.of(player).toClient(PayloadTypeRegistry.transcode(PayloadTypeRegistry.playS2C(), payload));
    }

    /** A payload that arrived from the player's client: handed to its receiver, if any. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_3222 player, T payload) {
        var h = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (h != null) h.receive(payload, () -> player);
    }

    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }

    public interface Context { class_3222 player(); }
}
