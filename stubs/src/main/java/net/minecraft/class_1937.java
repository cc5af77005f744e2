// Stand-in for Minecraft 1.21.1 (class_1937, a world): a flat ground, solid and water blocks a test
// places, the entities, a time, and records of the sounds and entity statuses sent. Not the real
// code: written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class class_1937 implements class_1922 {
    public record Sound(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {}
    public record Status(class_1297 entity, byte status) {}

    /** Every block below this height is solid ground. */
    public int groundY = 0;
    public final Set<class_2338> solid = new HashSet<>(), water = new HashSet<>();
    public final List<class_1297> entities = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    public final List<Status> statuses = new ArrayList<>();
    public long time;
    /** True on the client's copy of the world. */
    public boolean field_9236;
    private final class_5321 key = new class_5321(class_2960.method_60655("minecraft", "overworld"));

    public long method_8510() { return time; }

    public class_5321 method_27983() { return key; }

    @Override
    public class_2680 method_8320(class_2338 p) {
        return p.y() < groundY || solid.contains(p) ? class_2680.SOLID : class_2680.AIR;
    }

    /** The boxes of the solid blocks touching a region. */
    List<class_238> collisions(class_238 r) {
        List<class_238> out = new ArrayList<>();
        for (int x = (int) Math.floor(r.minX); x <= (int) Math.floor(r.maxX); x++)
            for (int y = (int) Math.floor(r.minY); y <= (int) Math.floor(r.maxY); y++)
                for (int z = (int) Math.floor(r.minZ); z <= (int) Math.floor(r.maxZ); z++) {
                    class_2338 p = new class_2338(x, y, z);
                    class_265 s = method_8320(p).method_26220(this, p);
                    if (!s.method_1110()) out.add(s.box.method_989(x, y, z));
                }
        return out;
    }

    /** No solid block overlaps the box. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        for (class_238 b : collisions(box)) if (b.intersects(box)) return false;
        return true;
    }

    public boolean method_8649(class_1297 e) {
        e.world = this;
        if (!entities.contains(e)) entities.add(e);
        return true;
    }

    public class_1297 method_8469(int id) {
        for (class_1297 e : entities) if (e.method_5628() == id) return e;
        return null;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : new ArrayList<>(entities))
            if (type.isInstance(e) && !e.method_31481() && e.method_5829().intersects(box) && filter.test(type.cast(e)))
                out.add(type.cast(e));
        return out;
    }

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_43128(except, pos.x() + 0.5, pos.y() + 0.5, pos.z() + 0.5, sound, category, volume, pitch);
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        sounds.add(new Sound(except, x, y, z, sound, category, volume, pitch));
    }

    public void method_8421(class_1297 entity, byte status) { statuses.add(new Status(entity, status)); }
}
