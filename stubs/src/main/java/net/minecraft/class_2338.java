// Stand-in for Minecraft 1.21.1 (class_2338, a block position). Not the real code: written from the mod's calls.
package net.minecraft;

public record class_2338(int x, int y, int z) {
    /** The block containing the point. */
    public static class_2338 method_49638(class_2374 p) {
        return new class_2338((int) Math.floor(p.method_10216()), (int) Math.floor(p.method_10214()), (int) Math.floor(p.method_10215()));
    }
}
