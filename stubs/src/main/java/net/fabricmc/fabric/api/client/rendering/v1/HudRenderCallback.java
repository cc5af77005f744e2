// Stand-in for Fabric API (HudRenderCallback): drawn by the stand-in HUD after the vanilla parts.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = EventFactory.createArrayBacked(HudRenderCallback.class,
            ls -> (g, t) -> { for (HudRenderCallback l : ls) l.onHudRender(g, t); });

    void onHudRender(class_332 context, class_9779 tickCounter);
}
