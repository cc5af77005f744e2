/*
 * Renders the client HUD on a 427 by 240 screen and checks the recorded fills, borders and texts
 * by value and position. It covers the battle HUD replacing the vanilla and Cobblemon overlays,
 * the foe marker on and off screen, status overlays, move-slot cooldowns and PP, and the layout of
 * the other battlers. The first two tests run a real fight. The rest push hand-built snapshots
 * through hud(g, ...), built by status, marker or snap directly. All tests share one game created
 * at class load, and leaveGame calls leave after each test.
 */
package dev.gardabex.client;

import static dev.gardabex.TestGame.*;
import static dev.gardabex.client.ClientPlay.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.gardabex.net.Net;
import java.util.List;
import net.minecraft.class_332;
import net.minecraft.class_332.Border;
import net.minecraft.class_332.Fill;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Game;

class BattleHudTest {
    static final Game g = start();
    /**
     * CX and CY are the screen centre: 427 / 2 and 240 / 2, rounded down.
     */
    static final int W = 427, H = 240, CX = 213, CY = 120;

    @AfterEach
    void leaveGame() { leave(g); }

    /**
     * Sets only the status code and its ticks left, with no cooldowns and PP of 9, 9, 9 and 0
     * across the four slots.
     */
    static Net.Hud status(int status, int left) { return snap(status, left, List.of(0, 0, 0, 0), List.of(9, 9, 9, 0), 0, 0, false, 0); }

    static Net.Hud marker(float bearing, float pitch, boolean locked) {
        return snap(0, 0, List.of(0, 0, 0, 0), List.of(9, 9, 9, 0), bearing, pitch, locked, 0);
    }

    @Test
    void battleHudDrawsTheFightWhileTheVanillaAndCobblemonOverlaysAreHidden() {
        class_3222 p = player(g, "Ash", pikachu(30));
        List<String> vanilla = List.of("hotbar", "status", "experience", "level", "mount", "held item");
        Fill cobblemon = new Fill(0, CY - 60, 22, CY + 60, 0x80000000);
        class_332 d = g.client.render(1f);
        // Before the battle, the vanilla parts and the Cobblemon side bar are drawn, and no move
        // key label is.
        assertTrue(vanilla.stream().allMatch(s -> drew(d, s)) && d.fills.contains(cobblemon) && !drew(d, "[Z]"));
        fight(g, p);
        class_332 b = g.client.render(1f);
        assertTrue(vanilla.stream().noneMatch(s -> drew(b, s)) && !b.fills.contains(cobblemon));
        // at gives [x, y]: the own bar sits at the top left, and the foe's bar sits 130 px in from
        // the right edge.
        assertEquals(List.of(10, 20), at(b, "pikachu  61/61"));
        assertEquals(List.of(W - 130, 20), at(b, "rattata  18/18"));
        // the move slots centred along the bottom, with their key labels
        String[] keys = {"[Z]", "[X]", "[C]", "[V]"};
        for (int i = 0; i < 4; i++) {
            // Slot borders start at x 67 and step by 74. The last one ends at 67 + 222 + 70 = 359,
            // leaving 67 px on the left and 68 on the right.
            assertEquals(List.of(70 + 74 * i, 187), at(b, keys[i]));
            assertTrue(b.borders.contains(new Border(67 + 74 * i, 184, 70, 38, 0xffffd34d)));
        }
        assertEquals(List.of(10, 40), at(b, "▶ pikachu"));
        for (String s : List.of("PP 15/15", "◀ [G]", "[R] ▶", "[Q]", "gardabex.hud.aim", "[B]", "gardabex.hud.items", "gardabex.hud.cursor_off"))
            assertTrue(drew(b, s), s);
        assertTrue(b.fills.contains(new Fill(CX - 6, CY, CX - 2, CY + 1, 0xffffffff)));
    }

    @Test
    void foeMarkerFollowsTheFoeOnScreenAndPinsToASideBehindTheCamera() {
        class_3222 p = battling(g, "Misty");
        for (int i = 0; i < 5; i++) {
            // Dividing the bearing by 0.15 turns it into mouse units. Five passes of two ticks
            // each let the camera settle on the foe.
            look(g, hud(p).foeBearing() / 0.15, 0);
            g.tick(2);
        }
        class_332 d = g.client.render(1f);
        // The ring is the only 14-wide border; its centre must lie within 6 px of screen centre,
        // with the distance label 18 px below its top.
        Border ring = d.borders.stream().filter(r -> r.w() == 14).findFirst().orElseThrow();
        assertEquals(CX, ring.x() + 7, 6);
        assertTrue(d.texts.stream().anyMatch(t -> t.y() == ring.y() + 18 && t.text().equals(hud(p).foeDist() + "m")));
        // 180 / 0.15 = 1200 units turns the camera around, so the foe is behind it: the ring goes
        // and a side label appears near an edge.
        look(g, 180 / 0.15, 0);
        g.tick(1);
        class_332 behind = g.client.render(1f);
        assertTrue(behind.borders.stream().noneMatch(r -> r.w() == 14));
        assertTrue(behind.texts.stream().anyMatch(t -> t.text().matches("◀ rattata \\d+m|rattata \\d+m ▶") && (t.x() < 16 || t.x() > W - 100)));
    }

    @Test
    void withoutTheFoeEntityTheMarkerUsesTheServersBearingClampedToTheView() {
        player(g, "Brock", pikachu(30));
        // With no foe entity on this client, the marker is placed from the snapshot's bearing and
        // pitch. Bearing 0 and pitch 0 put a 14 px ring at the centre.
        hud(g, marker(0, 0, false));
        class_332 d = g.client.render(1f);
        assertTrue(d.borders.contains(new Border(CX - 7, CY - 7, 14, 14, 0xffffaa00)));
        assertEquals(List.of(CX - 9, CY + 11), at(d, "12m"));
        // Locking changes the ring to 18 px and a different colour.
        hud(g, marker(0, 0, true));
        assertTrue(g.client.render(1f).borders.contains(new Border(CX - 9, CY - 9, 18, 18, 0xffff4040)));
        // out of view: centred 16 px from its side, between the bars and the move row
        hud(g, marker(100, 0, false));
        // A bearing of 100 is out of view, so the label is centred 16 px from the right edge: x =
        // W - 16 - 33, with 33 being half its width.
        assertEquals(List.of(W - 16 - 33, CY), at(g.client.render(1f), "Zubat 12m ▶"));
        hud(g, marker(-100, 0, false));
        // On the left the same rule gives 16 - 33 = -17.
        assertEquals(List.of(16 - 33, CY), at(g.client.render(1f), "◀ Zubat 12m"));
        hud(g, marker(20, 80, false));
        // Pitch 80 would push the label lower, but y is held at H - 70 = 170, above the move row.
        assertEquals(H - 70, at(g.client.render(1f), "Zubat 12m ▶").get(1));
    }

    @Test
    void sleepMasksEverythingWhileFreezeVeilsAndOtherStatusesFrameTheScreen() {
        player(g, "Gary", pikachu(30));
        // Status 4 with 40 ticks left draws an opaque mask, the sleep text and 2.0s, since 40
        // ticks at 20 per second is 2 seconds.
        hud(g, status(4, 40));
        class_332 d = g.client.render(1f);
        assertTrue(d.fills.contains(new Fill(0, 0, W, H, 0xff000000)) && drew(d, "gardabex.hud.zzz") && drew(d, "2.0s"));
        // With no borders drawn, the slots and the marker are hidden as well.
        assertTrue(d.borders.isEmpty());
        // With 5 ticks left, the mask turns half transparent and the sleep text is gone.
        hud(g, status(4, 5));
        d = g.client.render(1f);
        assertTrue(d.fills.contains(new Fill(0, 0, W, H, 0x7f000000)) && !drew(d, "gardabex.hud.zzz"));
        // Status 5 adds a light veil but keeps the move labels.
        hud(g, status(5, 40));
        d = g.client.render(1f);
        assertTrue(d.fills.contains(new Fill(0, 0, W, H, 0x5580d8ff)) && drew(d, "[Z]"));
        // Other codes, here 1, frame the screen with four 6 px strips in the status colour and
        // show its name with the seconds left.
        hud(g, status(1, 40));
        d = g.client.render(1f);
        assertEquals(0xffff7a1f, text(d, "● gardabex.status.burn 2s").color());
        assertTrue(d.fills.containsAll(List.of(new Fill(0, 0, W, 6, 0x66ff7a1f), new Fill(0, H - 6, W, H, 0x66ff7a1f),
                new Fill(0, 6, 6, H - 6, 0x66ff7a1f), new Fill(W - 6, 6, W, H - 6, 0x66ff7a1f))));
    }

    @Test
    void moveSlotsShadeCooldownsColourPpAndOtherBattlersStackBySide() {
        player(g, "Tracey", pikachu(30));
        // Battler entries are tab-separated side, name, hp and max. A entries stack from x 140 and
        // F entries from W - 230, 22 px apart. Oddish, whose hp is not a number, and broken, which
        // has too few fields, take no row, so Golbat lands on the second row. Names are cut to ten
        // characters, so Bulbasaurus shows as Bulbasauru.
        hud(g, snap(0, 0, List.of(30, 0, 0, 0), List.of(10, 5, 0, 0), 0, 0, false, 0,
                "A\tBulbasaurus\t30\t60", "F\tOddish\tx\t9", "F\tZubat\t5\t20", "broken", "F\tGolbat\t1\t2"));
        class_332 d = g.client.render(1f);
        // 30 of 60 ticks left shades half the slot from the bottom
        assertTrue(d.fills.contains(new Fill(67, 203, 137, 222, 0xcc000000)));
        assertEquals(List.of(111, 187), at(d, "1.5s"));
        // PP of 10, 5 and 0 each get their own colour, and the fourth slot draws no PP line.
        assertEquals(List.of(0x77ddff, 0xffaa33, 0xff5555), List.of(text(d, "PP 10/20").color(), text(d, "PP 5/20").color(), text(d, "PP 0/20").color()));
        assertFalse(drew(d, "PP 0/0") || drew(d, "gardabex.hud.no_pp"));
        // Only slot 1 is usable: slot 0 is cooling down, slot 2 has no PP and slot 3 is empty, so
        // only slot 1 gets the gold border.
        int[] border = {0xff555555, 0xffffd34d, 0xff555555, 0xff555555};
        for (int i = 0; i < 4; i++) assertTrue(d.borders.contains(new Border(67 + 74 * i, 184, 70, 38, border[i])), "slot " + i);
        assertEquals(List.of(140, 18), at(d, "gardabex.hud.ally Bulbasauru 30/60"));
        assertEquals(List.of(W - 230, 18), at(d, "Zubat 5/20"));
        assertEquals(List.of(W - 230, 40), at(d, "Golbat 1/2"));
        // every move out of PP: the notice shows and the moves count as usable again
        hud(g, snap(0, 0, List.of(0, 0, 0, 0), List.of(0, 0, 0, 0), 0, 0, false, 0));
        d = g.client.render(1f);
        // The notice sits at CX - 54 and H - 70, which is 159 and 170.
        assertEquals(List.of(CX - 54, H - 70), at(d, "gardabex.hud.no_pp"));
        assertTrue(d.borders.contains(new Border(67, 184, 70, 38, 0xffffd34d)));
    }
}
