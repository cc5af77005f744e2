// Stand-in for Minecraft 1.21.1 (class_312, the mouse): the cursor position in window pixels. With no
// screen open the cursor is grabbed and its moves turn the client's player instead (default
// sensitivity: one pixel is one unit of look delta). Not the real code: written from the mod's calls.
package net.minecraft;

public class class_312 {
    private double x, y;

    public double method_1603() { return x; }

    public double method_1604() { return y; }

    /** The cursor moved to (x, y) in window pixels. */
    public void moveTo(double x, double y) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 == null && mc.field_1724 != null) mc.field_1724.method_5872(x - this.x, y - this.y);
        this.x = x;
        this.y = y;
    }
}
