// Stand-in for Fabric API (PayloadTypeRegistry): the codec of every payload type, per direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>();
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<class_9129> playC2S() { return C2S; }

    public static PayloadTypeRegistry<class_9129> playS2C() { return S2C; }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null)
            throw new IllegalArgumentException("payload type already registered: " + id.comp_2242());
    }

    /** Sends the payload over the wire: encodes it with its registered codec and decodes a copy. */
    @SuppressWarnings("unchecked")
    public static <P extends class_8710> P transcode(PayloadTypeRegistry<class_9129> dir, P payload) {
        var codec = (class_9139<class_9129, P>) dir.codecs.get(payload.method_56479().comp_2242());
        if (codec == null) throw new IllegalArgumentException("unregistered payload type: " + payload.method_56479().comp_2242());
        class_9129 buf = new class_9129(Unpooled.buffer());
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
