// Stand-in for Minecraft 1.21.1 (class_312, the mouse): the cursor position in window pixels.
// Not the real code: written from the mod's calls.
package net.minecraft;

public class class_312 {
    private double x, y;

    public double method_1603() { return x; }

    public double method_1604() { return y; }

    public void moveTo(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
