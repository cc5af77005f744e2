// Stand-in for Fabric API (ClientPlayNetworking): client receivers by payload id, and sending a
// payload to the server over the client's connection (encoded and decoded through its codec).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import standin.Connection;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    public static void send(class_8710 payload) {
        Connection c = Connection.client();
        if (c == null) throw new IllegalStateException("the client is not connected");
        c.toServer(PayloadTypeRegistry.transcode(PayloadTypeRegistry.playC2S(), payload));
    }

    /** A payload that arrived from the server: handed to its receiver, if any. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload) {
        var h = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (h != null) h.receive(payload, class_310::method_1551);
    }

    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }

    public interface Context { class_310 client(); }
}
