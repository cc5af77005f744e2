package dev.gardabex.server;

import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;

public final class Projectile {

    public final Combatant owner;
    public final Combatant target;
    public final int slot;
    public final MoveProfile profile;
    public class_243 pos;
    public final class_243 dir;
    private int traveled;

    public Projectile(Combatant owner, Combatant target, int slot, MoveProfile profile, class_243 origin, class_243 dir) {
        this.owner = owner;
        this.target = target;
        this.slot = slot;
        this.profile = profile;
        this.pos = origin;
        // Normalised so projSpeed alone sets the distance per tick.
        this.dir = dir.method_1029();
    }

    /**
     * Advance in two half-steps per tick, checking for hits after each.
     * @return true once it has hit something or expired.
     */
    public boolean tick(class_3218 world, ArenaSession session) {
        // Half-steps of speed/2 (0.425 at speed 0.85) keep fast shots from passing through thin
        // walls or targets.
        for (int step = 0; step < 2; step++) {
            pos = pos.method_1019(dir.method_1021(profile.projSpeed / 2.0));
            traveled++;
            Fx.trail(world, profile, pos);

            // Hit a wall → pop and stop.
            if (!world.method_8320(class_2338.method_49638(pos)).method_26220(world, class_2338.method_49638(pos)).method_1110()) {
                session.blockFx(pos, profile);
                return true;
            }
            // Hit the target (its box grown by half the projectile radius).
            class_238 box = target.entity.method_5829().method_1014(profile.projRadius * 0.5);
            if (box.method_1006(pos)) {
                session.applyHit(owner, target, slot, profile);
                session.impactFx(pos, profile);
                return true;
            }
            // Out of range.
            if (traveled * profile.projSpeed / 2.0 > profile.range) {
                return true;
            }
        }
        return false;
    }
}
