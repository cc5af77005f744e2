// Stand-in for Minecraft 1.21.1 (class_3675, InputUtil): keys, key types, and which keys are held
// down (set by the stand-in client instead of GLFW). Not the real code: written from the mod's calls.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public final class class_3675 {
    private class_3675() {}

    /** Keyboard key codes held down in the window. */
    public static final Set<Integer> HELD = new HashSet<>();

    public static boolean method_15987(long window, int code) { return HELD.contains(code); }

    public enum class_307 { field_1668, field_1672 }

    /** A key: its type (keyboard or mouse) and code. */
    public static final class class_306 {
        private final class_307 type;
        private final int code;

        public class_306(class_307 type, int code) { this.type = type; this.code = code; }

        public class_307 method_1442() { return type; }

        public int method_1444() { return code; }

        /** The key's name as shown to the player: the character for printable keys. */
        String label() {
            if (type == class_307.field_1672) return "Mouse " + (code + 1);
            return code > 32 && code < 97 ? String.valueOf((char) code) : "Key " + code;
        }
    }
}
