// Stand-in for Minecraft 1.21.1 (class_1799, a stack of items). Not the real code: written from the mod's calls.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null, 0);
    private final class_1792 item;
    private int count;
    /** A name given to this stack (as by an anvil), or null. */
    public class_2561 customName;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() { return item == null || count <= 0; }

    public class_1792 method_7909() { return item; }

    public int method_7947() { return count; }

    public void method_7934(int n) { count -= n; }

    /** The custom name, else "item.<namespace>.<path>" for a registered item. */
    public class_2561 method_7964() {
        if (customName != null) return customName;
        class_2960 id = item == null ? null : class_7923.field_41178.method_10221(item);
        return id == null ? class_2561.method_43470(item == null ? "air" : item.getClass().getSimpleName())
                : class_2561.method_43471("item." + id.namespace() + "." + id.path().replace('/', '.'));
    }
}
