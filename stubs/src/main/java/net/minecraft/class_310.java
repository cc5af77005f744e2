// Stand-in for Minecraft 1.21.1 (class_310, the client): the one instance holding the player, world,
// options, open screen, window, mouse, HUD and camera, with plain tick, frame and input entry points
// for the stand-in game. Not the real code: written from the mod's calls.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    public final class_312 field_1729 = new class_312();
    private final class_1041 window = new class_1041(854, 480, 2);
    public final class_329 hud = new class_329(field_1772);
    public final class_4184 camera = new class_4184();
    public final class_743 input = new class_743(field_1690);

    public static class_310 method_1551() { return INSTANCE; }

    public class_1041 method_22683() { return window; }

    /** Opens a screen (null closes it). Bindings read as not held while a screen is open. */
    public void method_1507(class_437 s) {
        field_1755 = s;
        for (class_304 k : class_304.ALL) {
            class_3675.class_306 b = k.bound;
            k.method_23481(s == null && b.method_1442() == class_3675.class_307.field_1668
                    && class_3675.HELD.contains(b.method_1444()));
        }
        if (s != null) s.init(this, window.guiWidth(), window.guiHeight());
    }

    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (field_1724 != null) input.method_3129(field_1690.field_1832.method_1434(), 0.3f);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: places the camera, draws the HUD and the open screen; returns what was drawn. */
    public class_332 render(float tickDelta) {
        class_5498 p = field_1690.method_31044();
        if (field_1724 != null) {
            camera.method_19321(field_1687, field_1724, p != class_5498.field_26664, p == class_5498.field_26666, tickDelta);
        }
        class_332 g = new class_332(window.guiWidth(), window.guiHeight());
        hud.render(g, ignoreFreeze -> tickDelta);
        if (field_1755 != null) {
            field_1755.method_25420(g, (int) guiX(), (int) guiY(), tickDelta);
            field_1755.method_25394(g, (int) guiX(), (int) guiY(), tickDelta);
        }
        return g;
    }

    private double guiX() { return field_1729.method_1603() * window.guiWidth() / window.method_4480(); }

    private double guiY() { return field_1729.method_1604() * window.guiHeight() / window.method_4507(); }

    /** A keyboard key went down or up: the open screen gets it, otherwise the bindings on that key. */
    public void key(int code, boolean down) {
        if (down) class_3675.HELD.add(code);
        else class_3675.HELD.remove(code);
        if (field_1755 != null) {
            if (down) field_1755.method_25404(code, 0, 0);
            return;
        }
        for (class_304 k : class_304.ALL) if (k.method_1417(code, 0)) k.press(down);
    }

    /** A mouse button went down or up at the cursor. */
    public void click(int button, boolean down) {
        if (field_1755 != null) {
            if (down) field_1755.method_25402(guiX(), guiY(), button);
            return;
        }
        for (class_304 k : class_304.ALL) {
            if (k.bound.method_1442() == class_3675.class_307.field_1672 && k.bound.method_1444() == button) k.press(down);
        }
    }

    public void scroll(double amount) {
        if (field_1755 != null) field_1755.method_25401(guiX(), guiY(), 0, amount);
    }

    /** A game message from the server: shown in the chat unless a listener refuses it. */
    public boolean gameMessage(class_2561 m, boolean overlay) {
        boolean ok = ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(m, overlay);
        if (ok) hud.chat.add(m);
        return ok;
    }
}
