package dev.gardabex.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5498;

/**
 * Client-side control of the free-orbit battle camera.
 *
 * <p>The camera orbits the player's own battle entity and is driven directly by look input;
 * {@link #lockToward} layers a clamped turn toward a target on top of that free control.
 */
@Environment(EnvType.CLIENT)
public final class ArenaCamera {
    private ArenaCamera() {}

    private static float yaw;
    private static float pitch;
    /** Camera distance preset — 0 close / 1 default / 2 far. */
    private static int distMode = 1;
    private static final float[] DIST_MULT = {0.65f, 1.0f, 1.7f};
    private static net.minecraft.class_5498 saved;
    private static class_243 smoothEye;
    private static long lastNs;
    private static double[] lastPos;

    /** The last computed camera position (x,y,z). */
    public static double[] lastPosition() { return lastPos; }

    public static boolean active() { return GardaBexClient.state.active() && own() != null; }

    static class_1297 own() {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 == null ? null
            : mc.field_1687.method_8469(GardaBexClient.state.ownEntityId());
    }

    /** Camera distance, scaled by the own entity's height and the current preset. */
    public static float distance() {
        class_1297 own = own();
        float h = own == null ? 1f : own.method_17682();
        float base = class_3532.method_15363(3.2f + h * 1.6f, 3.8f, 9f);
        return base * DIST_MULT[distMode];
    }

    public static float yaw() { return yaw; }

    public static float pitch() { return pitch; }

    /** Free look: the given deltas turn the camera directly (no view assist). */
    public static void look(double dyaw, double dpitch) {
        yaw = class_3532.method_15393(yaw + (float) dyaw * 0.15f);
        pitch = class_3532.method_15363(pitch + (float) dpitch * 0.15f, -89f, 89f);
    }

    /**
     * Gently turn the view toward a target ({@code bearing} = target direction vs ours,
     * {@code dPitch} = target elevation) — an assist layered on top of free control, not a lock.
     */
    public static void lockToward(float bearing, float dPitch) {
        float yk = class_3532.method_15363(bearing * 0.5f, -18f, 18f);
        yaw = class_3532.method_15393(yaw + yk);
        float pk = class_3532.method_15363(dPitch * 0.5f, -12f, 12f);
        pitch = class_3532.method_15363(pitch + pk, -89f, 89f);
    }

    /** Cycle the camera distance preset (close / default / far). */
    public static void cycleDistance() { distMode = (distMode + 1) % DIST_MULT.length; }

    /** Take control of the camera on battle start: save and force third-person back, start from the player's facing. */
    static void begin(class_310 mc) {
        smoothEye = null;
        lastNs = 0;
        lastPos = null;
        // Start the orbit on the player's own facing; free look rotates from there.
        if (mc.field_1724 != null) {
            yaw = mc.field_1724.method_36454();
            pitch = mc.field_1724.method_36455();
        }
        saved = mc.field_1690.method_31044();
        mc.field_1690.method_31043(class_5498.field_26665);
    }

    static void end(class_310 mc) {
        if (saved != null) mc.field_1690.method_31043(saved);
        saved = null;
        smoothEye = null;
    }

    /** F5 guard — pin third-person back. */
    static void keepPerspective(class_310 mc) {
        if (mc.field_1690.method_31044() != class_5498.field_26665) {
            mc.field_1690.method_31043(class_5498.field_26665);
        }
    }

    /**
     * Current camera position around our own entity, collided with the world so the view
     * never clips into blocks. The orbit centre is smoothed frame-to-frame (exponential) so the
     * camera glides instead of stepping each tick.
     */
    public static double[] position(float tickDelta) {
        class_310 mc = class_310.method_1551();
        class_1297 own = own();
        if (own == null || mc.field_1687 == null) {
            return null;
        }
        class_243 focus = own.method_30950(tickDelta).method_1031(0, own.method_17682() * 0.8, 0);
        // Ease the orbit centre toward the interpolated entity position, frame-rate independent.
        long panNs = System.nanoTime();
        double panDt = lastNs == 0L ? 0.016 : Math.min(0.1, (panNs - lastNs) / 1e9);
        lastNs = panNs;
        double panBlend = 1.0 - Math.exp(-panDt * 18.0);
        smoothEye = smoothEye == null || smoothEye.method_1025(focus) > 64.0
            ? focus // first frame / teleport snap
            : smoothEye.method_35590(focus, panBlend); // glide toward the interpolated entity
        class_243 eye = smoothEye;
        class_243 forward = class_243.method_1030(pitch, yaw);
        class_243 desired = eye.method_1020(forward.method_1021(distance()));
        class_3965 hit = mc.field_1687.method_17742(new class_3959(eye, desired,
            class_3959.class_3960.field_23142, class_3959.class_242.field_1348, own));
        class_243 pos = hit.method_17783() == class_239.class_240.field_1333 ? desired
            : hit.method_17784().method_1019(forward.method_1021(0.3)); // anti-clip stand-off
        lastPos = new double[]{pos.field_1352, pos.field_1351, pos.field_1350};
        return lastPos;
    }
}
