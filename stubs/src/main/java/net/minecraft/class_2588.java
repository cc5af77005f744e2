// Stand-in for Minecraft 1.21.1 (class_2588, a translatable text content). Not the real code:
// written from the mod's calls.
package net.minecraft;

public record class_2588(String key, Object... args) implements class_7417 {
    public String method_11022() { return key; }

    /** The key, then each argument after a space. */
    @Override public String text() {
        StringBuilder sb = new StringBuilder(key);
        for (Object a : args) sb.append(' ').append(a instanceof class_2561 t ? t.getString() : String.valueOf(a));
        return sb.toString();
    }
}
