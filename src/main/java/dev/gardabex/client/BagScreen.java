/*
 * Draws a centred panel over the running game that lists the battle bag from GardaBexClient.bag in
 * a window of at most eight rows, and sends a UseItem packet for the row under a left click.
 * Render and click recompute the same geometry from left() and top(rows), so the rows that are
 * clicked line up with the rows that are drawn. The wheel moves the window one row per event, and
 * render clamps it back into range. Escape or the bag key closes the screen, and other hotkeys are
 * passed on to GardaBexClient.handleHotkey.
 */
package dev.gardabex.client;

import dev.gardabex.net.Net;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1074;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * The battle item bag: left-click a row to use that item in battle. Rows are dimmed while
 * the item cooldown runs.
 */
@Environment(EnvType.CLIENT)
public final class BagScreen extends class_437 {
    private static final int PANEL_W = 230;
    private static final int ROW_H = 16;
    private static final int HEAD_H = 34;
    private static final int MAX_ROWS = 8;

    private int scroll;

    public BagScreen() {
        super(class_2561.method_43471("gardabex.hud.bag"));
    }

    /**
     * Returning false keeps the battle running underneath, as in the cursor overlay.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 g, int mx, int my, float dt) {
    }

    private int left() {
        return (this.field_22789 - PANEL_W) / 2;
    }

    /**
     * Math.max(1, rows) keeps one row of space for the empty-bag message; for example, 3 rows on a
     * 240-pixel-high screen give h = 34 + 48 + 6 = 88 and a top of (240 - 88) / 2 - 20 = 56.
     */
    private int top(int rows) {
        int h = HEAD_H + Math.max(1, rows) * ROW_H + 6;
        return (this.field_22790 - h) / 2 - 20;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float dt) {
        Net.BagList bag = GardaBexClient.bag;
        int total = bag.ids().size();
        int rows = Math.min(MAX_ROWS, total);
        // Clamps scroll to the range 0 to total - 8; with 11 items it stays within 0..3, so the
        // last window shows items 3..10.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, total - MAX_ROWS)));

        int x = left(), y = top(rows), h = HEAD_H + Math.max(1, rows) * ROW_H + 6;
        g.method_25294(x, y, x + PANEL_W, y + h, 0xE0101010);
        g.method_49601(x, y, PANEL_W, h, 0xFFFFD34D);

        g.method_25300(field_22793, class_1074.method_4662("gardabex.hud.bag"), x + PANEL_W / 2,
            y + 5, 0xFFD34D);
        // The cooldown is in ticks, and dividing by 20 gives seconds, so 30 ticks show as 1.5.
        int cd = GardaBexClient.state.itemCdLeft();
        if (cd > 0) {
            g.method_51433(field_22793,
                class_1074.method_4662("gardabex.hud.cooldown",
                    String.format("%.1f", cd / 20f)),
                x + PANEL_W - 70, y + 5, 0xFFAAAA, true);
        }
        g.method_51433(field_22793, class_1074.method_4662("gardabex.hud.item"), x + 8, y + 21, 0xAAAAAA, true);
        g.method_51433(field_22793, class_1074.method_4662("gardabex.hud.qty"), x + PANEL_W - 30, y + 21,
            0xAAAAAA, true);
        g.method_25294(x + 4, y + HEAD_H - 3, x + PANEL_W - 4, y + HEAD_H - 2, 0xFF555555);

        if (total == 0) {
            g.method_25300(field_22793, class_1074.method_4662("gardabex.hud.no_items"),
                x + PANEL_W / 2, y + HEAD_H + 4, 0x999999);
            return;
        }
        for (int r = 0; r < rows; r++) {
            int i = r + scroll;
            int ry = y + HEAD_H + r * ROW_H;
            // Hover leaves out a 4-pixel margin on each side, and the click test uses the same
            // bounds.
            boolean hover = mx >= x + 4 && mx < x + PANEL_W - 4 && my >= ry && my < ry + ROW_H;
            if (hover) {
                g.method_25294(x + 4, ry, x + PANEL_W - 4, ry + ROW_H, cd > 0 ? 0x55AA3333 : 0x553A3A1A);
            }
            int color = cd > 0 ? 0xAAAAAA : 0xFFFFFF;
            g.method_51433(field_22793,
                field_22793.method_27523(bag.names().get(i), PANEL_W - 60), x + 8, ry + 4, color, true);
            String qty = "x" + bag.counts().get(i);
            // Right-aligns the quantity so that it ends 8 pixels inside the panel's right edge.
            g.method_51433(field_22793, qty, x + PANEL_W - 8 - field_22793.method_1727(qty), ry + 4, 0x77DDFF, true);
        }
        if (total > MAX_ROWS) {
            g.method_25300(field_22793,
                class_1074.method_4662("gardabex.hud.scroll", scroll + 1, scroll + rows, total),
                x + PANEL_W / 2, y + h + 4, 0x888888);
        }
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (button != 0) {
            return false;
        }
        Net.BagList bag = GardaBexClient.bag;
        int total = bag.ids().size();
        int rows = Math.min(MAX_ROWS, total);
        int x = left(), y = top(rows);
        for (int r = 0; r < rows; r++) {
            int ry = y + HEAD_H + r * ROW_H;
            if (mx >= x + 4 && mx < x + PANEL_W - 4 && my >= ry && my < ry + ROW_H) {
                // The row index is offset by scroll, so the id sent belongs to the row that was
                // drawn at that position.
                ClientPlayNetworking.send(new Net.UseItem(bag.ids().get(r + scroll)));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25401(double mx, double my, double hAmount, double vAmount) {
        // Only the sign of the wheel amount is used, so each event moves one row; a positive
        // amount lowers scroll, toward the top of the list.
        scroll -= (int) Math.signum(vAmount);
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_ESCAPE
            || GardaBexClient.bagKey().method_1417(key, scan)) {
            method_25419();
            return true;
        }
        if (GardaBexClient.handleHotkey(key, scan)) {
            return true; // hotkeys stay live while the bag is open
        }
        return false;
    }

    @Override
    public void method_25419() {
        // Setting no screen returns to the game.
        class_310.method_1551().method_1507(null);
    }
}
