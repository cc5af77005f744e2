// Stand-in for Minecraft 1.21.1 (class_9139, a packet codec): writes a value to a buffer and reads it back.
package net.minecraft;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> class_9139<B, V> method_56438(class_9143<B, V> writer, class_9141<B, V> reader) {
        return new class_9139<>() {
            public V decode(B buf) { return reader.decode(buf); }
            public void encode(B buf, V value) { writer.encode(value, buf); }
        };
    }
}
