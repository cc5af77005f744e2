// Stand-in for Minecraft 1.21.1 (class_437, a screen): its GUI size and text renderer, with input and
// drawing hooks that do nothing by default. Not the real code: written from the mod's calls.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 {
    public int field_22789, field_22790;
    protected class_327 field_22793;

    protected class_437(class_2561 title) {}

    /** Called when the screen is opened. */
    public void init(class_310 client, int width, int height) {
        field_22789 = width;
        field_22790 = height;
        field_22793 = client.field_1772;
    }

    /** Whether the game pauses while this screen is open. */
    public boolean method_25421() { return true; }

    public void method_25420(class_332 g, int mx, int my, float dt) {}

    public void method_25394(class_332 g, int mx, int my, float dt) {}

    public boolean method_25402(double mx, double my, int button) { return false; }

    public boolean method_25401(double mx, double my, double hAmount, double vAmount) { return false; }

    /** Escape closes the screen. */
    public boolean method_25404(int key, int scan, int mods) {
        if (key != GLFW.GLFW_KEY_ESCAPE) return false;
        method_25419();
        return true;
    }

    public void method_25419() { class_310.method_1551().method_1507(null); }
}
