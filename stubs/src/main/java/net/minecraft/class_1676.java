// Stand-in for Minecraft 1.21.1 (class_1676, a thrown projectile): an owner, and it flies by its
// velocity with gravity and drag. Not the real code: written from the mod's calls.
package net.minecraft;

public class class_1676 extends class_1297 {
    private class_1297 owner;

    public class_1676(class_1937 world) {
        super(world);
        width = height = 0.25f;
    }

    public void method_7432(class_1297 owner) { this.owner = owner; }

    public class_1297 owner() { return owner; }

    @Override public void method_5773() {
        super.method_5773();
        method_5784(class_1313.field_6308, method_18798());
        class_243 v = method_18798().method_1021(0.99);
        method_18799(hasNoGravity() ? v : v.method_1031(0, -0.03, 0));
    }
}
