// Stand-in for Minecraft 1.21.1 (class_743, the keyboard input): each tick reads the movement key
// bindings into the input fields. Not the real code: written from the mod's calls.
package net.minecraft;

public class class_743 extends class_744 {
    private final class_315 options;

    public class_743(class_315 options) { this.options = options; }

    public void method_3129(boolean slowDown, float slowDownFactor) {
        field_3910 = options.field_1894.method_1434();
        field_3909 = options.field_1881.method_1434();
        field_3908 = options.field_1913.method_1434();
        field_3906 = options.field_1849.method_1434();
        field_3904 = options.field_1903.method_1434();
        field_3903 = options.field_1832.method_1434();
        float f = slowDown ? slowDownFactor : 1f;
        field_3907 = ((field_3910 ? 1 : 0) - (field_3909 ? 1 : 0)) * f;
        field_3905 = ((field_3908 ? 1 : 0) - (field_3906 ? 1 : 0)) * f;
    }
}
