// Stand-in for Minecraft 1.21.1 (class_1542, an item lying in the world). Not the real code: written from the mod's calls.
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;
    private int itemAge;

    public class_1542(class_1937 world, class_1799 stack) {
        super(world);
        this.stack = stack;
        width = height = 0.25f;
    }

    public class_1799 method_6983() { return stack; }

    public int method_6985() { return itemAge; }

    @Override public void method_5773() {
        super.method_5773();
        itemAge++;
    }
}
