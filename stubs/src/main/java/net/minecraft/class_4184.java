// Stand-in for Minecraft 1.21.1 (class_4184, the camera): placed each frame at the focused entity's
// eyes, or 4 blocks behind (in front of) them in third person. Not the real code: written from the
// mod's calls.
package net.minecraft;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private float yaw, pitch;

    public void method_19321(class_1922 area, class_1297 focused, boolean thirdPerson, boolean inverse, float tickDelta) {
        method_19325(focused.method_36454() + (inverse ? 180 : 0), inverse ? -focused.method_36455() : focused.method_36455());
        class_243 eye = focused.method_30950(tickDelta).method_1031(0, focused.method_17682() * 0.85, 0);
        if (thirdPerson) eye = eye.method_1020(class_243.method_1030(pitch, yaw).method_1021(4));
        method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
    }

    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    protected void method_19327(double x, double y, double z) { pos = new class_243(x, y, z); }

    public class_243 pos() { return pos; }

    public float yaw() { return yaw; }

    public float pitch() { return pitch; }
}
