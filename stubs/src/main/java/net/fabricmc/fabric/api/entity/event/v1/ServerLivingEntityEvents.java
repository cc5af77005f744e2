// Stand-in for Fabric API (ServerLivingEntityEvents.ALLOW_DAMAGE): any listener answering false
// cancels the damage.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

/**
 * Only ALLOW_DAMAGE is here; Fabric's class also has ALLOW_DEATH and AFTER_DEATH.
 */
public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() {}

    public static final Event<AllowDamage> ALLOW_DAMAGE = EventFactory.createArrayBacked(AllowDamage.class,
            ls -> (e, src, amount) -> {
                for (AllowDamage l : ls) if (!l.allowDamage(e, src, amount)) return false;
                return true;
            });

    public interface AllowDamage { boolean allowDamage(class_1309 entity, class_1282 source, float amount); }
}
