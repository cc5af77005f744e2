// Stand-in for Fabric API (KeyBindingHelper): adds a mod's key binding to the game's bindings.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 k) {
        for (class_304 o : class_304.ALL) {
            if (o.id().equals(k.id())) throw new IllegalArgumentException("key binding already registered: " + k.id());
        }
        class_304.ALL.add(k);
        return k;
    }

    public static class_3675.class_306 getBoundKeyOf(class_304 k) { return k.bound; }
}
