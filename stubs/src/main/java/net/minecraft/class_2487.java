// Stand-in for Minecraft 1.21.1 (class_2487, an NBT compound: named values). Not the real code:
// written from the mod's calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) { values.put(key, value); }

    public void method_10556(String key, boolean value) { values.put(key, value); }

    public Set<String> method_10541() { return values.keySet(); }
}
