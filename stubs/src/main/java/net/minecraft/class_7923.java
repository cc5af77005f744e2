// Stand-in for Minecraft 1.21.1 (class_7923, the built-in registries). Not the real code: written from the mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_7923 {
    private class_7923() {}

    public static final class_7922<class_1792> field_41178 = registry();   // items
    public static final class_2378<class_3414> field_41172 = registry();   // sound events

    private static <T> class_7922<T> registry() {
        return new class_7922<>() {
            private final Map<class_2960, T> byId = new LinkedHashMap<>();
            private final Map<T, class_2960> ids = new HashMap<>();

            public <V extends T> V register(class_2960 id, V entry) {
                byId.put(id, entry);
                ids.put(entry, id);
                return entry;
            }

            public class_2960 method_10221(T entry) { return ids.get(entry); }

            public T method_10223(class_2960 id) { return byId.get(id); }
        };
    }
}
