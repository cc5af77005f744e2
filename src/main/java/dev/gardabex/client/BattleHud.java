package dev.gardabex.client;

import dev.gardabex.net.Net;
import dev.gardabex.server.RtStatus;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1074;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_9779;

/**
 * In-battle HUD contents: own/foe bars, own status tint, move bar with PP, own team
 * roster, send-next/prev (ACTIVE swap), lock indicator and bag button.
 * Button geometry is exposed through {@link #buttons} so the drawn buttons and their
 * hit areas come from the same rects.
 */
@Environment(EnvType.CLIENT)
public final class BattleHud {
    public static final int SLOT_W = 70;
    public static final int SLOT_H = 38;
    public static final int GAP = 4;

    private BattleHud() {}

    /** One clickable rect. id: 0-3 moves, 4 prev, 5 next, 6 lock, 7 bag. */
    @Environment(EnvType.CLIENT)
    public record Btn(int id, int x, int y, int w, int h) {
        public boolean contains(double mx, double my) {
            // The edges are half-open, so two rects that touch never both claim the shared pixel.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Layout: the four move slots centered along the bottom, the lock button at the
     * bottom right with the bag button directly above it, and PREV/NEXT swap under
     * the roster.
     */
    public static List<Btn> buttons(int w, int h, int partySize) {
        List<Btn> l = new ArrayList<>();
        // The row is 4*70 + 3*4 = 292 wide. For w = 480 it starts at x0 = 94.
        int x0 = (w - (4 * SLOT_W + 3 * GAP)) / 2;     // the four move slots, centered
        int y = h - SLOT_H - 18;
        for (int i = 0; i < 4; i++) {
            l.add(new Btn(i, x0 + i * (SLOT_W + GAP), y, SLOT_W, SLOT_H));
        }
        // prev/next: just under the party roster list
        int sy = 40 + partySize * 14 + 14;
        l.add(new Btn(4, 10, sy, 38, 14));
        l.add(new Btn(5, 52, sy, 38, 14));
        // lock = bottom right; bag = directly above the lock
        l.add(new Btn(6, w - SLOT_W, h - SLOT_H - 18, SLOT_W - 10, SLOT_H));
        // This is the lock's y minus one slot height and a 4 px gap.
        l.add(new Btn(7, w - SLOT_W, h - SLOT_H - 18 - SLOT_H - 4, SLOT_W - 10, SLOT_H));
        return l;
    }

    public static void render(class_332 g, class_9779 tick) {
        Net.Hud h = GardaBexClient.state;
        if (!h.active()) return;
        class_310 mc = class_310.method_1551();
        class_327 tr = mc.field_1772;
        int w = g.method_51421();
        int ht = g.method_51443();

        // SLEEP: dim mask + zzz, rest of HUD suppressed
        RtStatus own = RtStatus.of(h.ownStatus());
        if (own == RtStatus.SLEEP) {
            // Alpha ramps over the last 10 ticks. At 10 or more ticks left the mask is fully
            // opaque; at 5 ticks left it is 127.
            int al = (int)(255 * Math.min(1f, h.ownStatusLeft() / 10f));
            // Shifting the alpha into the top byte with zero RGB gives a black mask of that
            // opacity.
            g.method_25294(0, 0, w, ht, al << 24);
            if (h.ownStatusLeft() > 5) {
                g.method_25300(tr, class_1074.method_4662("gardabex.hud.zzz"),
                        w / 2, ht / 2 - 8, 0xff9999ff);
                g.method_25300(tr, String.format("%.1fs", h.ownStatusLeft() / 20f),
                        w / 2, ht / 2 + 4, 0xff666699);
            }
            // While asleep nothing else is drawn, not even the move slots or the buttons.
            return;
        }
        boolean cursor = mc.field_1755 instanceof BattleCursorScreen;
        // Raw window pixels are scaled into GUI coordinates so they match the rects from
        // buttons(). Without the cursor screen, -1 is used and the cursor checks keep hover off.
        double mx = cursor ? mc.field_1729.method_1603() * w / mc.method_22683().method_4480() : -1;
        double my = cursor ? mc.field_1729.method_1604() * ht / mc.method_22683().method_4507() : -1;

        // -- bars --
        bar(g, 10, 10, 120, 8, h.ownHp(), h.ownMax(), 0xff3fd35a);
        g.method_51433(tr, h.ownName() + "  " + h.ownHp() + "/" + h.ownMax(), 10, 20, 0xffffff, true);
        bar(g, w - 130, 10, 120, 8, h.foeHp(), h.foeMax(), 0xffe04040);
        g.method_51433(tr, h.foeName() + "  " + h.foeHp() + "/" + h.foeMax(), w - 130, 20, 0xffffff, true);

        // -- other battlers' bars (allies left, foes right) --
        int ai = 0;
        int fi = 0;
        for (String o : h.others()) {
            // "side \t name \t hp \t maxhp", side "A" = ally
            String[] p = o.split("\t");
            if (p.length < 4) continue;
            boolean ally = p[0].equals("A");
            int hp;
            int maxHp;
            try {
                hp = Integer.parseInt(p[2]);
                maxHp = Integer.parseInt(p[3]);
            } catch (NumberFormatException ex) { continue; }   // malformed hp field: skip this entry
            int bx = ally ? 140 : w - 230;
            // Allies and foes count rows separately, so each side stacks from y = 10 in 22 px
            // steps.
            int by = 10 + (ally ? ai++ : fi++) * 22;
            bar(g, bx, by, 90, 6, hp, maxHp, ally ? 0xff3fd35a : 0xffe04040);
            // Names are cut to 10 characters to fit the 90 px bar.
            String nm = p[1].length() > 10 ? p[1].substring(0, 10) : p[1];
            g.method_51433(tr, (ally ? class_1074.method_4662("gardabex.hud.ally") + " " : "")
                    + nm + " " + hp + "/" + maxHp, bx, by + 8, 0xffffff, true);
        }

        // -- move slots --
        List<Btn> btns = buttons(w, ht, h.party().size());
        // no-PP indicator: ability row fully out of PP
        boolean allOut = true;
        // An empty PP list also leaves allOut true.
        for (int pp : h.pp()) if (pp > 0) { allOut = false; break; }
        if (allOut) {
            g.method_25300(tr, class_1074.method_4662("gardabex.hud.no_pp"), w / 2, ht - 70,
                    0xffff6666);
        }
        // Assumes at most four moves, since index 4 and up would reach the swap buttons. Assumes
        // cdLeft, cdMax, pp and ppMax are at least as long as moves.
        for (int i = 0; i < h.moves().size(); i++) {
            Btn b = btns.get(i);
            int left = h.cdLeft().get(i);
            int max = h.cdMax().get(i);
            int pp = h.pp().get(i);
            int ppMax = h.ppMax().get(i);
            boolean noPp = pp <= 0;
            // usable when ready, not empty, and has PP (or the all-out fallback says these ARE usable)
            boolean usable = left <= 0 && (!noPp || allOut) && !h.moves().get(i).equals("-");
            boolean hover = cursor && b.contains(mx, my);
            g.method_25294(b.x(), b.y(), b.x() + b.w(), b.y() + b.h(),
                    hover && usable ? 0xdd3a3a1a : 0xaa101010);
            if (left > 0) {
                // The dark overlay rises from the bottom in proportion to the cooldown left. For
                // example, 30 of 60 ticks on a 38 px slot shades 19 px.
                int hPx = b.h() * left / max;
                g.method_25294(b.x(), b.y() + b.h() - hPx, b.x() + b.w(), b.y() + b.h(), 0xcc000000);
            }
            g.method_49601(b.x(), b.y(), b.w(), b.h(),
                    usable ? (hover ? 0xffffffff : 0xffffd34d) : 0xff555555);
            g.method_51433(tr, "[" + GardaBexClient.keyLabel(i) + "]", b.x() + 3, b.y() + 3,
                    0xffd34d, true);
            g.method_51433(tr, tr.method_27523(h.moves().get(i), b.w() - 6), b.x() + 3,
                    b.y() + 15, usable ? 0xffffff : 0x999999, true);
            // cooldown seconds overlay
            if (left > 0) {
                g.method_51433(tr, String.format("%.1fs", left / 20f), b.x() + b.w() - 26, b.y() + 3,
                        0xffaaaa, true);
            }
            // PP counter
            if (!h.moves().get(i).equals("-")) {
                // A quarter or less of max PP turns orange. 5/20 qualifies because 20 <= 20.
                int pcol = noPp ? 0xff5555 : (pp * 4 <= ppMax ? 0xffaa33 : 0x77ddff);
                g.method_51433(tr, "PP " + pp + "/" + ppMax, b.x() + 3, b.y() + 26, pcol, true);
            }
        }

        // -- own and foe status readout --
        if (own != RtStatus.NONE) {
            // OR-ing in 0xff000000 makes the status colour opaque. The tick count is divided by 20
            // to show seconds.
            g.method_51433(tr, "● " + class_1074.method_4662("gardabex.status." + own.name().toLowerCase())
                    + String.format(" %.0fs", h.ownStatusLeft() / 20f), 10, 30, 0xff000000 | own.rgb, true);
        }
        RtStatus foeSt = RtStatus.of(h.foeStatus());
        if (foeSt != RtStatus.NONE) {
            g.method_51433(tr, "● " + class_1074.method_4662("gardabex.status." + foeSt.name().toLowerCase()),
                    w - 130, 30, 0xff000000 | foeSt.rgb, true);
        }
        // -- own status outer frame + freeze veil (drawn after content so the veil sits on top) --
        if (own == RtStatus.FREEZE) {
            g.method_25294(0, 0, w, ht, 0x5580d8ff);          // freeze: bright blue veil
        } else if (own != RtStatus.NONE) {
            edge(g, w, ht, 0x66000000 | own.rgb);     // thin colored frame
        }

        // -- own roster + ACTIVE swap buttons --
        for (int i = 0; i < h.party().size(); i++) {
            int y = 40 + i * 14;
            boolean act = i == h.activeIdx();
            g.method_51433(tr, (act ? "▶ " : "  ") + h.party().get(i), 10, y,
                    act ? 0xffd34d : 0xcccccc, true);
            int hp = h.partyHpPct().get(i);
            bar(g, 90, y + 2, 40, 4, hp, 100, 0xff3fd35a);
        }
        Btn prev = btns.get(4);
        Btn next = btns.get(5);
        Btn lock = btns.get(6);
        boolean swapReady = h.swapCdLeft() <= 0;
        smallBtn(g, tr, prev, "◀ [" + GardaBexClient.swapLabel(false) + "]", swapReady,
                cursor && prev.contains(mx, my));
        smallBtn(g, tr, next, "[" + GardaBexClient.swapLabel(true) + "] ▶", swapReady,
                cursor && next.contains(mx, my));
        if (!swapReady) {
            g.method_51433(tr, String.format("%.1fs", h.swapCdLeft() / 20f), 94, prev.y() + 3,
                    0xffaaaa, true);
        }

        // -- lock + bag buttons --
        boolean lh = cursor && lock.contains(mx, my);
        g.method_25294(lock.x(), lock.y(), lock.x() + lock.w(), lock.y() + lock.h(),
                h.locked() ? 0xaa601010 : 0xaa101010);
        g.method_49601(lock.x(), lock.y(), lock.w(), lock.h(),
                lh ? 0xffffffff : (h.locked() ? 0xffff5555 : 0xffffd34d));
        g.method_51433(tr, "[" + GardaBexClient.lockLabel() + "]", lock.x() + 3, lock.y() + 3,
                0xffd34d, true);
        g.method_51433(tr, h.locked() ? class_1074.method_4662("gardabex.hud.locked")
                        : class_1074.method_4662("gardabex.hud.aim"),
                lock.x() + 3, lock.y() + 16,
                h.locked() ? 0xff7777 : 0xffffff, true);

        Btn bag = btns.get(7);
        boolean bh = cursor && bag.contains(mx, my);
        boolean bagOk = h.itemCdLeft() <= 0;
        g.method_25294(bag.x(), bag.y(), bag.x() + bag.w(), bag.y() + bag.h(), 0xaa101010);
        g.method_49601(bag.x(), bag.y(), bag.w(), bag.h(),
                bagOk ? (bh ? 0xffffffff : 0xffffd34d) : 0xff555555);
        g.method_51433(tr, "[" + GardaBexClient.bagLabel() + "]", bag.x() + 3, bag.y() + 3,
                0xffd34d, true);
        g.method_51433(tr, class_1074.method_4662("gardabex.hud.items"), bag.x() + 3,
                bag.y() + 16, bagOk ? 0xffffff : 0x999999, true);
        if (!bagOk) {
            g.method_51433(tr, String.format("%.1fs", h.itemCdLeft() / 20f), bag.x() + 3, bag.y() + 26,
                    0xffaaaa, true);
        }

        // -- free aim: center crosshair + on-target confirmation --
        crosshairAndMarker(g, tr, mc, h, w, ht, tick.method_60637(true));
        g.method_25300(tr, class_1074.method_4662(cursor ? "gardabex.hud.cursor_on" : "gardabex.hud.cursor_off"), w / 2, ht - 12,
                0x999999);
    }

    /** Screen-center crosshair (turns red over the foe) + a world-space foe marker that
     *  follows the target and stays on screen edges when out of view. */
    private static void crosshairAndMarker(class_332 g, class_327 tr, class_310 mc, Net.Hud h,
                                           int w, int ht, float tickDelta) {
        int cx = w / 2;
        int cy = ht / 2;
        int col = h.aimOnTarget() ? 0xffff4040 : 0xffffffff;
        g.method_25294(cx - 6, cy, cx - 2, cy + 1, col);
        g.method_25294(cx + 3, cy, cx + 7, cy + 1, col);
        g.method_25294(cx, cy - 6, cx + 1, cy - 2, col);
        g.method_25294(cx, cy + 3, cx + 1, cy + 7, col);
        // marker: projection from the client entity + arena camera; server bearing/pitch
        // is the fallback when the entity or camera position is unavailable.
        class_1297 fe = mc.field_1687 == null ? null : mc.field_1687.method_8469(h.foeEntityId());
        // Tangent of half the vertical FOV. Horizontal half-extent follows from the aspect ratio.
        double tv = Math.tan(Math.toRadians(mc.field_1690.method_41808().method_41753()) / 2.0);
        double th = tv * w / ht;
        double nx;
        double ny;
        boolean offScreen;
        double[] cp = ArenaCamera.lastPosition();
        if (fe != null && cp != null) {
            // Aims at the foe's mid-height, relative to the arena camera position.
            class_243 d = fe.method_30950(tickDelta)
                    .method_1031(0, fe.method_17682() * 0.5, 0)
                    .method_1023(cp[0], cp[1], cp[2]);
            class_243 fwd = class_243.method_1030(ArenaCamera.pitch(), ArenaCamera.yaw());
            // right = fwd × world-up and up = right × fwd, giving the camera basis for projection.
            class_243 right = fwd.method_1036(new class_243(0, 1, 0)).method_1029();
            class_243 up = right.method_1036(fwd);
            double depth = d.method_1026(fwd);
            // Depth at or below 0.1 counts as behind the camera. This also avoids dividing by a
            // near-zero depth.
            offScreen = depth <= 0.1;
            if (offScreen) {
                // behind the camera: pin to the nearest screen side by horizontal bearing
                double dr = d.method_1026(right);
                // ±2 is outside [-1, 1], so the marker is always clamped to that screen side and
                // treated as off-screen.
                nx = dr >= 0 ? 2 : -2;
                ny = 0;
            } else {
                // Perspective divide. nx and ny fall in [-1, 1] exactly when the point is inside
                // the view.
                nx = d.method_1026(right) / depth / th;
                // Negated because screen y grows downward.
                ny = -d.method_1026(up) / depth / tv;
            }
        } else {
            // At 85° or more the bearing is treated as off-screen, since tan grows without bound
            // near 90°.
            offScreen = Math.abs(h.foeBearing()) >= 85f;
            nx = offScreen ? Math.signum(h.foeBearing()) * 2 : Math.tan(Math.toRadians(h.foeBearing())) / th;
            // Pitch is clamped to ±80° to keep tan finite.
            ny = Math.tan(Math.toRadians(class_3532.method_15363(h.foePitch(), -80f, 80f))) / tv;
        }
        offScreen = offScreen || Math.abs(nx) > 1 || Math.abs(ny) > 1;
        // Clamped between 16 px from the sides, 28 px from the top (below the bars) and 70 px from
        // the bottom (above the move row).
        int px = (int) class_3532.method_15350(cx + nx * cx, 16.0, w - 16);
        int py = (int) class_3532.method_15350(cy + ny * cy, 28.0, ht - 70);
        int mcol = h.locked() ? 0xffff4040 : 0xffffaa00; // locked → red
        if (offScreen) {
            // edge arrow + name + distance
            g.method_25300(tr, (px < cx ? "◀ " : "") + h.foeName() + " "
                    + h.foeDist() + "m" + (px >= cx ? " ▶" : ""), px, py, mcol);
        } else {
            g.method_49601(px - 7, py - 7, 14, 14, mcol);
            if (h.locked()) {
                // hard lock: double ring
                g.method_49601(px - 9, py - 9, 18, 18, mcol);
            }
            g.method_25300(tr, h.foeDist() + "m", px, py + 11, mcol);
        }
    }

    /** Thin screen-edge frame for non-freeze statuses. */
    private static void edge(class_332 g, int w, int ht, int color) {
        int t = 6;
        g.method_25294(0, 0, w, t, color);
        g.method_25294(0, ht - t, w, ht, color);
        // The side strips run from t to ht - t so they do not overlap the top and bottom strips.
        // This keeps translucent corners from blending twice.
        g.method_25294(0, t, t, ht - t, color);
        g.method_25294(w - t, t, w, ht - t, color);
    }

    private static void smallBtn(class_332 g, class_327 tr, Btn b, String t, boolean ok, boolean hover) {
        g.method_25294(b.x(), b.y(), b.x() + b.w(), b.y() + b.h(), 0xaa101010);
        g.method_49601(b.x(), b.y(), b.w(), b.h(), ok ? (hover ? 0xffffffff : 0xffffd34d) : 0xff555555);
        g.method_51433(tr, t, b.x() + 3, b.y() + 3, ok ? 0xffffff : 0x888888, true);
    }

    private static void bar(class_332 g, int x, int y, int w, int h, int v, int max, int color) {
        // One-pixel black border drawn behind the fill.
        g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, 0xff000000);
        // Fill width is w*v/max. For example, 120*45/90 = 60. Negative v gives no fill, max below
        // 1 is treated as 1, and v above max overflows the bar.
        g.method_25294(x, y, x + w * Math.max(0, v) / Math.max(1, max), y + h, color);
    }
}
