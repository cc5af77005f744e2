// Stand-in for Minecraft 1.21.1 (class_1297, an entity). Not the real code: written from the mod's calls.
package net.minecraft;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int id = NEXT_ID.getAndIncrement();
    private final UUID uuid = UUID.randomUUID();
    class_1937 world;
    private double x, y, z, prevX, prevY, prevZ;
    private class_243 velocity = class_243.field_1353;
    private float yaw, pitch;
    public float width = 0.6f, height = 1.8f;
    private boolean onGround, removed, invulnerable, noGravity;
    /** Vertical / horizontal collision in the last move, and "velocity changed, resend it". */
    public boolean field_5992, field_5976, field_6037;
    /** Age in ticks. */
    public int field_6012;
    private final Set<String> tags = new HashSet<>();
    private final class_2945 tracker = new class_2945();

    public class_1297(class_1937 world) { this.world = world; }

    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    /**
     * Gives the class's simple name, unlike Minecraft, which gives the custom name if one is set
     * and otherwise the entity type's name.
     */
    public class_2561 method_5477() { return class_2561.method_43470(getClass().getSimpleName()); }
    public class_1937 method_37908() { return world; }
    public class_2945 method_5841() { return tracker; }
    public Set<String> method_5752() { return tags; }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49638(method_19538()); }

    /** Position blended between the previous tick's and the current one. */
    public class_243 method_30950(float delta) {
        return new class_243(prevX + (x - prevX) * delta, prevY + (y - prevY) * delta, prevZ + (z - prevZ) * delta);
    }

    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        prevX = x; prevY = y; prevZ = z;
        this.yaw = yaw; this.pitch = pitch;
    }

    /** Moves into another world when needed. */
    public boolean method_48105(class_3218 w, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch) {
        // Moves this same object into the other world and always returns true, unlike Minecraft,
        // which replaces a non-player crossing worlds with a new copy of its type and removes the
        // old one.
        if (w != world) {
            if (world != null) world.entities.remove(this);
            w.method_8649(this);
        }
        method_5808(x, y, z, yaw, pitch);
        return true;
    }

    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    /** The mouse turns the entity: look deltas scaled to degrees, pitch kept within ±90. */
    public void method_5872(double dx, double dy) {
        yaw += (float) dx * 0.15f;
        pitch = Math.max(-90f, Math.min(90f, pitch + (float) dy * 0.15f));
    }
    public void method_36457(float pitch) { this.pitch = pitch; }
    /**
     * The delta is ignored, unlike Minecraft, which blends pitch and yaw between the previous and
     * current tick.
     */
    public class_243 method_5828(float delta) { return class_243.method_1030(pitch, yaw); }

    public float method_17681() { return width; }
    public float method_17682() { return height; }
    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public void method_18800(double x, double y, double z) { velocity = new class_243(x, y, z); }

    public double method_5858(class_1297 o) { return method_19538().method_1025(o.method_19538()); }
    public float method_5739(class_1297 o) { return (float) Math.sqrt(method_5858(o)); }

    public boolean method_24828() { return onGround; }
    public boolean method_31481() { return removed; }
    public boolean method_5805() { return !removed; }
    public void method_31472() {
        removed = true;
        if (world != null) world.entities.remove(this);
    }

    public void method_5684(boolean on) { invulnerable = on; }
    public boolean isInvulnerable() { return invulnerable; }
    public void method_5875(boolean on) { noGravity = on; }
    public boolean hasNoGravity() { return noGravity; }

    /**
     * Moves by a delta, stopped by solid blocks: vertical first, then x, then z. Sets the
     * collision flags and on-ground.
     */
    public void method_5784(class_1313 type, class_243 d) {
        // The movement type is ignored, nothing steps up, and x always goes before z, unlike
        // Minecraft, which can step up low blocks and clips z first when it is the larger
        // horizontal part.
        class_238 box = method_5829();
        List<class_238> blocks = world.collisions(box.stretch(d).method_1014(1.0E-7));
        double dy = d.field_1351;
        for (class_238 b : blocks) dy = clip(dy, box.minY, box.maxY, b.minY, b.maxY, box.minX < b.maxX && box.maxX > b.minX && box.minZ < b.maxZ && box.maxZ > b.minZ);
        box = box.method_989(0, dy, 0);
        double dx = d.field_1352;
        for (class_238 b : blocks) dx = clip(dx, box.minX, box.maxX, b.minX, b.maxX, box.minY < b.maxY && box.maxY > b.minY && box.minZ < b.maxZ && box.maxZ > b.minZ);
        box = box.method_989(dx, 0, 0);
        double dz = d.field_1350;
        for (class_238 b : blocks) dz = clip(dz, box.minZ, box.maxZ, b.minZ, b.maxZ, box.minX < b.maxX && box.maxX > b.minX && box.minY < b.maxY && box.maxY > b.minY);
        field_5992 = dy != d.field_1351;
        field_5976 = dx != d.field_1352 || dz != d.field_1350;
        onGround = field_5992 && d.field_1351 < 0;
        method_5814(x + dx, y + dy, z + dz);
    }

    /** Shortens a move along one axis so [lo, hi] stops at the obstacle [blo, bhi]. */
    private static double clip(double d, double lo, double hi, double blo, double bhi, boolean overlaps) {
        if (!overlaps) return d;
        if (d > 0 && hi <= blo + 1.0E-7) return Math.min(d, blo - hi);
        if (d < 0 && lo >= bhi - 1.0E-7) return Math.max(d, bhi - lo);
        return d;
    }

    private double waterTop() {
        class_238 b = method_5829().method_1014(-0.001);
        double top = Double.NEGATIVE_INFINITY;
        for (class_2338 p : world.water)
            if (b.intersects(new class_238(p.x(), p.y(), p.z(), p.x() + 1, p.y() + 1, p.z() + 1))) top = Math.max(top, p.y() + 1);
        return top;
    }

    public boolean method_5799() { return waterTop() > Double.NEGATIVE_INFINITY; }

    /** Whether the eyes are inside a water block. */
    public boolean method_5869() {
        return world.water.contains(class_2338.method_49638(new class_243(x, y + height * 0.85, z)));
    }

    /** How deep the fluid goes above the feet (0 when out of it); only water exists here. */
    public double method_5861(class_6862 fluid) {
        return fluid.equals(class_3486.field_15517) && method_5799() ? waterTop() - y : 0;
    }

    /**
     * Writes only these four entries, unlike Minecraft, which also writes position, motion,
     * rotation, UUID and more.
     */
    public class_2487 method_5647(class_2487 nbt) {
        nbt.method_10556("Invulnerable", invulnerable);
        nbt.method_10556("OnGround", onGround);
        nbt.method_10556("NoGravity", noGravity);
        if (!tags.isEmpty()) nbt.put("Tags", List.copyOf(tags));
        return nbt;
    }

    /** One game tick: remembers the position for blending and ages. */
    public void method_5773() {
        prevX = x; prevY = y; prevZ = z;
        field_6012++;
    }
}
