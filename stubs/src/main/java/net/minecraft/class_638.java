// Stand-in for Minecraft 1.21.1 (class_638, the client's world): instead of syncing, it views the
// server's world, so it finds the same entities by id and raycasts the same blocks. Not the real
// code: written from the mod's calls.
package net.minecraft;

public class class_638 extends class_1937 {
    private final class_1937 source;

    public class_638(class_1937 source) {
        this.source = source;
        field_9236 = true;
    }

    @Override
    public class_1297 method_8469(int id) { return source.method_8469(id); }

    @Override
    public class_2680 method_8320(class_2338 p) { return source.method_8320(p); }
}
