// Stand-in for Minecraft 1.21.1 (class_265, a block's shape): empty or the full unit cube.
// Not the real code: written from the mod's calls.
package net.minecraft;

public final class class_265 {
    static final class_265 EMPTY = new class_265(null), FULL = new class_265(new class_238(0, 0, 0, 1, 1, 1));
    /** In block-local coordinates; null when empty. */
    public final class_238 box;

    private class_265(class_238 box) { this.box = box; }

    public boolean method_1110() { return box == null; }
}
