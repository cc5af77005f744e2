// Stand-in for Minecraft 1.21.1 (class_9143, a packet encoder taking the value first): writes a value to a buffer.
package net.minecraft;

@FunctionalInterface
public interface class_9143<B, V> {
    void encode(V value, B buf);
}
