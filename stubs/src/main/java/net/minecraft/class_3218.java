// Stand-in for Minecraft 1.21.1 (class_3218, a server world): also records the particles spawned
// and ticks its entities. Not the real code: written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_3218 extends class_1937 {
    public record Particle(class_2394 type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}

    public final List<Particle> particles = new ArrayList<>();

    /** Returns how many of this world's players are close enough (32 blocks) to be sent the particles. */
    public int method_14199(class_2394 type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles.add(new Particle(type, x, y, z, count, dx, dy, dz, speed));
        class_243 at = new class_243(x, y, z);
        return method_18766(p -> p.method_19538().method_1025(at) < 32 * 32).size();
    }

    public List<class_3222> method_18766(Predicate<? super class_3222> filter) {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_3222 p && !p.method_31481() && filter.test(p)) out.add(p);
        return out;
    }

    /** One game tick: the time advances and every entity ticks. */
    public void tick() {
        time++;
        for (class_1297 e : new ArrayList<>(entities)) if (!e.method_31481()) e.method_5773();
    }
}
