// Stand-in for Minecraft 1.21.1 (class_4095, a mob's brain): its memories. Not the real code:
// written from the mod's calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_4095<E extends class_1309> {
    public final Map<class_4140<?>, Object> memories = new HashMap<>();
    /** How often the brain re-chose its activities. */
    public int refreshes;

    public <U> void remember(class_4140<U> type, U value) { memories.put(type, value); }

    public void method_18875(class_4140<?> type) { memories.remove(type); }

    /** Re-chooses the activities from the memories now held. */
    public void method_24536() { refreshes++; }
}
