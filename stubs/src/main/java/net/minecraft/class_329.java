// Stand-in for Minecraft 1.21.1 (class_329, the in-game HUD): each vanilla part draws a labelled strip,
// then the Fabric HUD callbacks and Cobblemon's overlay draw, then the chat. Not the real code:
// written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import com.cobblemon.mod.common.client.CobblemonClient;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
    /** Game messages shown in the chat. */
    public final List<class_2561> chat = new ArrayList<>();
    private final class_327 tr;

    public class_329(class_327 tr) { this.tr = tr; }

    public void render(class_332 g, class_9779 tick) {
        method_1759(g, tick);
        method_1760(g);
        method_1754(g, g.method_51421() / 2 - 91);
        method_56136(g, tick);
        method_1741(g);
        method_1749(g);
        HudRenderCallback.EVENT.invoker().onHudRender(g, tick);
        CobblemonClient.INSTANCE.beforeChatRender(g, tick.method_60637(false));
        int y = g.method_51443() - 40;
        for (int i = chat.size() - 1; i >= 0 && y > 0; i--, y -= 9) {
            g.method_51433(tr, chat.get(i).getString(), 2, y, 0xffffff, true);
        }
    }

    private void part(class_332 g, String name, int fromBottom) {
        int x = g.method_51421() / 2 - 91, y = g.method_51443() - fromBottom;
        g.method_25294(x, y, x + 182, y + 8, 0x80000000);
        g.method_51433(tr, name, x, y, 0xffffff, true);
    }

    private void method_1759(class_332 g, class_9779 tick) { part(g, "hotbar", 22); }

    private void method_1760(class_332 g) { part(g, "status", 39); }

    private void method_1754(class_332 g, int x) { part(g, "experience", 29); }

    private void method_56136(class_332 g, class_9779 tick) { part(g, "level", 35); }

    private void method_1741(class_332 g) { part(g, "mount", 49); }

    private void method_1749(class_332 g) { part(g, "held item", 59); }
}
