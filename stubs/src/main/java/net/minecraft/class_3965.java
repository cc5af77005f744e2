// Stand-in for Minecraft 1.21.1 (class_3965, a block hit result). Not the real code: written from the mod's calls.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2338 block;
    private final boolean missed;

    public class_3965(class_243 pos, class_2338 block, boolean missed) {
        super(pos);
        this.block = block;
        this.missed = missed;
    }

    public class_2338 block() { return block; }

    @Override public class_240 method_17783() { return missed ? class_240.field_1333 : class_240.field_1332; }
}
