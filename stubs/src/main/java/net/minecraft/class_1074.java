// Stand-in for Minecraft 1.21.1 (class_1074, I18n): looks a key up in the loaded language and formats
// it; an unknown key is returned as is. Not the real code: written from the mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1074 {
    private class_1074() {}

    /** The current language: translation key to format string. */
    public static final Map<String, String> LANG = new HashMap<>();

    public static String method_4662(String key, Object... args) {
        String f = LANG.get(key);
        return f == null ? key : String.format(f, args);
    }
}
