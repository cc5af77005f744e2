// Stand-in for Minecraft 1.21.1 (class_2680, a block state): here just air or a solid full cube.
// Not the real code: written from the mod's calls.
package net.minecraft;

public final class class_2680 {
    public static final class_2680 AIR = new class_2680(false), SOLID = new class_2680(true);
    private final boolean solid;

    private class_2680(boolean solid) { this.solid = solid; }

    public class_265 method_26220(class_1922 world, class_2338 pos) { return solid ? class_265.FULL : class_265.EMPTY; }
}
