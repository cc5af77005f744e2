package dev.gardabex.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * The Battle Cursor: a transparent overlay instead of the usual pause menu — the game keeps
 * running in the background — with a cursor you can click the battle buttons with. Escape or
 * the cursor key closes it again.
 */
@Environment(EnvType.CLIENT)
public final class BattleCursorScreen extends class_437 {
    public BattleCursorScreen() {
        super(class_2561.method_43470("GardaBex"));
    }

    @Override
    public boolean method_25421() {
        return false; // the battle keeps running underneath
    }

    @Override
    public void method_25420(class_332 g, int mx, int my, float dt) {
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float dt) {
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (button != 0) {
            return false;
        }
        for (BattleHud.Btn b
            : BattleHud.buttons(field_22789, field_22790, GardaBexClient.state.party().size())) {
            if (b.contains(mx, my)) {
                GardaBexClient.perform(b.id());
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_ESCAPE
            || GardaBexClient.cursorKey().method_1417(key, scan)) {
            method_25419();
            return true;
        }
        if (GardaBexClient.handleHotkey(key, scan)) {
            return true;
        }
        return false;
    }

    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }
}
