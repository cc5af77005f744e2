// Stand-in for Minecraft 1.21.1 (class_9141, a packet decoder): reads a value from a buffer.
package net.minecraft;

@FunctionalInterface
public interface class_9141<B, V> {
    V decode(B buf);
}
