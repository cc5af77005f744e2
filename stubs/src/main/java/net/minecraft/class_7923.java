// Stand-in for Minecraft 1.21.1 (class_7923, the built-in registries). Not the real code: written from the mod's calls.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    public static final class_2378<class_1792> field_41178 = new class_2378<>();   // items
    public static final class_2378<class_3414> field_41172 = new class_2378<>();   // sound events
}
