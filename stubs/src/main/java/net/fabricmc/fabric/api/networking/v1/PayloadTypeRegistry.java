// Stand-in for Fabric API (PayloadTypeRegistry): the codec of every payload type, per direction.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public interface PayloadTypeRegistry<B> {
    PayloadTypeRegistry<class_9129> C2S = create();
    PayloadTypeRegistry<class_9129> S2C = create();

    static PayloadTypeRegistry<class_9129> playC2S() { return C2S; }

    static PayloadTypeRegistry<class_9129> playS2C() { return S2C; }

    <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);

    /** The type registered under that id, or null (the stand-in's lookup, as its implementation has). */
    class_8710.class_9155<? super B, ? extends class_8710> get(class_2960 id);

    /** Sends the payload over the wire: encodes it with its registered codec and decodes a copy. */
    @SuppressWarnings("unchecked")
    static <P extends class_8710> P transcode(PayloadTypeRegistry<class_9129> dir, P payload) {
        var type = (class_8710.class_9155<class_9129, P>) dir.get(payload.method_56479().comp_2242());
        if (type == null) throw new IllegalArgumentException("unregistered payload type: " + payload.method_56479().comp_2242());
        class_9129 buf = new class_9129(Unpooled.buffer());
        type.codec().encode(buf, payload);
        return type.codec().decode(buf);
    }

    private static <B> PayloadTypeRegistry<B> create() {
        Map<class_2960, class_8710.class_9155<? super B, ? extends class_8710>> types = new HashMap<>();
        return new PayloadTypeRegistry<>() {
            public <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
                class_8710.class_9155<? super B, T> type = new class_8710.class_9155<>(id, codec);
                if (types.putIfAbsent(id.comp_2242(), type) != null)
                    throw new IllegalArgumentException("payload type already registered: " + id.comp_2242());
                return type;
            }

            public class_8710.class_9155<? super B, ? extends class_8710> get(class_2960 id) { return types.get(id); }
        };
    }
}
