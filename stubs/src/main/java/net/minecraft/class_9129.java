// Stand-in for Minecraft 1.21.1 (class_9129, the registry-aware packet buffer payload codecs use).
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    public class_9129(ByteBuf buf) { super(buf); }
}
