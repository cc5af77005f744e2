// Stand-in for Minecraft 1.21.1 (class_2540, a packet buffer) over a netty ByteBuf: var-ints,
// UTF-8 strings and the plain reads and writes the mod's codecs use.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

/**
 * Wraps a ByteBuf instead of extending it as Minecraft does, and reads and writes strings with no
 * length limit, where Minecraft throws on overlong ones.
 */
public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) { this.buf = buf; }

    public class_2540 method_10804(int v) {
        while ((v & ~0x7F) != 0) { buf.writeByte((v & 0x7F) | 0x80); v >>>= 7; }
        buf.writeByte(v);
        return this;
    }

    public int method_10816() {
        int v = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            b = buf.readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }

    public class_2540 method_10814(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        byte[] bytes = new byte[method_10816()];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public class_2540 method_52941(float v) { buf.writeFloat(v); return this; }

    public class_2540 method_52964(boolean v) { buf.writeBoolean(v); return this; }

    public class_2540 method_53002(int v) { buf.writeInt(v); return this; }

    public float readFloat() { return buf.readFloat(); }

    public boolean readBoolean() { return buf.readBoolean(); }

    public int readInt() { return buf.readInt(); }

    public int readableBytes() { return buf.readableBytes(); }
}
