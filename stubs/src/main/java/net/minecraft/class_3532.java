// Stand-in for Minecraft 1.21.1 (class_3532, math helpers). Not the real code: written from the mod's calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static double method_15350(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static int method_15340(int v, int min, int max) { return v < min ? min : Math.min(v, max); }

    /** Wraps an angle in degrees into [-180, 180). */
    public static float method_15393(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }
}
