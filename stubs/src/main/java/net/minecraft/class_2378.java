// Stand-in for Minecraft 1.21.1 (class_2378, a registry): ids to entries and back. Not the real
// code: written from the mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> {
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new HashMap<>();

    public <V extends T> V register(class_2960 id, V entry) {
        byId.put(id, entry);
        ids.put(entry, id);
        return entry;
    }

    /** The id of an entry, or null when it is not registered. */
    public class_2960 method_10221(T entry) { return ids.get(entry); }

    /** The entry of an id, or null. */
    public T method_10223(class_2960 id) { return byId.get(id); }
}
