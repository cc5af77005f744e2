// Stand-in for Minecraft 1.21.1 (class_1657, a player): name, inventory, creative flag and every
// message received. Not the real code: written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_1309 {
    /** A message as shown: in chat, or over the hotbar (overlay). */
    public record Message(class_2561 text, boolean overlay) {}

    private final String name;
    private final class_1661 inventory = new class_1661();
    public boolean creative;
    public final List<Message> messages = new ArrayList<>();

    public class_1657(class_1937 world, String name) {
        super(world);
        this.name = name;
    }

    @Override public class_2561 method_5477() { return class_2561.method_43470(name); }

    public void method_7353(class_2561 text, boolean overlay) { messages.add(new Message(text, overlay)); }

    public class_1661 method_31548() { return inventory; }

    public boolean method_7337() { return creative; }
}
