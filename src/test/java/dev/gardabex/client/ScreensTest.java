/*
 * Checks the client's two screens through mouse, keys and what render draws. The battle cursor
 * screen is opened with Left Alt and the bag screen with B. clickAt joins mouseAt, which doubles
 * GUI coordinates for GUI scale 2, with a left click, so every position here is in GUI units. All
 * tests share one Game and end with leave. The last test also checks that ending a battle closes
 * these screens, and that a disconnect leaves the next connection with no battle HUD, the
 * method_31044 value back at class_5498.field_26664, and nothing sent.
 */
package dev.gardabex.client;

import static dev.gardabex.TestGame.*;
import static dev.gardabex.client.ClientPlay.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import dev.gardabex.net.Net;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_5498;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Connection;
import standin.Game;

class ScreensTest {
    static final Game g = start();

    @AfterEach
    void leaveGame() { leave(g); }

    static void clickAt(double x, double y) {
        mouseAt(g, x, y);
        click(g);
    }

    @Test
    void battleCursorClicksTheHudButtonsWhileHotkeysStayLiveAndTheGameRuns() {
        battling(g, "Ash");
        press(g, GLFW_KEY_LEFT_ALT);
        g.tick(1);
        // assertInstanceOf returns the open screen, so method_25421 can be checked on it in the
        // same line.
        assertFalse(assertInstanceOf(BattleCursorScreen.class, g.client.field_1755).method_25421());
        Connection.client().sent.clear();
        // The point (176,203) lies inside the fill spanning (141,184) to (211,222). So render
        // draws that fill and the cursor_on label, and the click right after is on that button.
        mouseAt(g, 176, 203);
        class_332 d = g.client.render(1f);
        assertTrue(d.fills.contains(new class_332.Fill(141, 184, 211, 222, 0xdd3a3a1a)) && drew(d, "gardabex.hud.cursor_on"));
        click(g);
        // hit areas: a button owns its left and top edges, not its right one (211 is the gap after slot 2)
        for (int[] at : new int[][]{{141, 184}, {211, 203}, {10, 68}, {52, 68}, {387, 200}, {47, 81}}) clickAt(at[0], at[1]);
        g.client.click(1, true);
        press(g, GLFW_KEY_Z);
        // The two UseMove(1) come from the clicks at (176,203) and (141,184). Z still sends
        // UseMove(0) while the screen is open.
        assertEquals(List.of(new Net.UseMove(1), new Net.UseMove(1), new Net.UseMove(0)), sent(Net.UseMove.class));
        assertEquals(List.of(new Net.Swap(-1), new Net.Swap(1), new Net.Swap(-1)), sent(Net.Swap.class));
        assertEquals(1, sent(Net.ToggleLock.class).size());
        g.tick(1);
        // A tick with the cursor screen open still produces MoveInput packets.
        assertFalse(sent(Net.MoveInput.class).isEmpty());
        // Esc or the cursor key close it; the bag button asks for the bag and opens it
        press(g, GLFW_KEY_ESCAPE);
        assertNull(g.client.field_1755);
        // Alt opens the screen, a tick passes, and a second Alt closes it again with no tick in
        // between.
        press(g, GLFW_KEY_LEFT_ALT);
        g.tick(1);
        press(g, GLFW_KEY_LEFT_ALT);
        assertNull(g.client.field_1755);
        press(g, GLFW_KEY_LEFT_ALT);
        g.tick(1);
        // The bag button at (357,142) sends one RequestBag and replaces the cursor screen with
        // BagScreen in the same click.
        clickAt(357, 142);
        assertEquals(1, sent(Net.RequestBag.class).size());
        assertInstanceOf(BagScreen.class, g.client.field_1755);
    }

    @Test
    void bagScreenListsTheBagScrollsAndUsesTheClickedRow() {
        class_3222 p = battling(g, "Misty");
        press(g, GLFW_KEY_B);
        g.tick(2);
        assertEquals(1, sent(Net.RequestBag.class).size());
        // Before any BagList arrives, the bag screen draws the no_items label.
        assertTrue(drew(g.client.render(1f), "gardabex.hud.no_items"));
        List<String> ids = new ArrayList<>(), names = new ArrayList<>();
        for (int i = 0; i < 10; i++) { ids.add("cobblemon:item" + i); names.add("Item " + i); }
        // Ten items with counts 1 to 10, so the last row's count text is "x10".
        ServerPlayNetworking.send(p, new Net.BagList(ids, names, List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)));
        g.tick(1);
        class_332 d = g.client.render(1f);
        // Eight rows fit: Item 0 to Item 7 are drawn, Item 8 and Item 9's "x10" are not, and the
        // scroll hint shows.
        assertTrue(drew(d, "Item 7") && !drew(d, "Item 8") && !drew(d, "x10") && drew(d, "gardabex.hud.scroll"));
        assertEquals(0xFFFFFF, text(d, "Item 0").color());
        // the wheel scrolls down at most to the last eight rows
        for (int i = 0; i < 5; i++) g.client.scroll(-1);
        d = g.client.render(1f);
        assertTrue(drew(d, "Item 9") && !drew(d, "Item 1"));
        // Rows are 16 apart from y 50, so y 98 is the fourth visible row. At offset 2 that row is
        // Item 5, the first UseItem expected.
        clickAt(102, 50 + 16 * 3);
        // This click adds no UseItem, as the two-entry expected list shows.
        clickAt(324, 60);
        // One step up sets the offset to 1. After render, the top row at y 50 is Item 1, the
        // second UseItem.
        g.client.scroll(1);
        g.client.render(1f);
        clickAt(323, 50);
        assertEquals(List.of(new Net.UseItem("cobblemon:item5"), new Net.UseItem("cobblemon:item1")), sent(Net.UseItem.class));
        // B toggles the bag screen shut. It is reopened with B and a tick so that Esc can be
        // checked closing it too.
        press(g, GLFW_KEY_B);
        assertNull(g.client.field_1755);
        press(g, GLFW_KEY_B);
        g.tick(1);
        press(g, GLFW_KEY_ESCAPE);
        assertNull(g.client.field_1755);
    }

    @Test
    void underTheItemCooldownTheBagRowsAreDimmed() {
        player(g, "Brock", pikachu(30));
        // The last snap argument, itemCd, is 40. This player is not in a battle; the HUD snapshot
        // alone drives the dimming.
        hud(g, snap(0, 0, List.of(0, 0, 0, 0), List.of(9, 9, 9, 0), 0, 0, false, 40));
        press(g, GLFW_KEY_B);
        g.tick(1);
        ServerPlayNetworking.send(Connection.client().player, new Net.BagList(List.of("cobblemon:potion"), List.of("Potion"), List.of(3)));
        g.tick(1);
        class_332 d = g.client.render(1f);
        // Rows under cooldown use 0xAAAAAA, where a usable row above used 0xFFFFFF, and the
        // cooldown label is drawn.
        assertEquals(0xAAAAAA, text(d, "Potion").color());
        assertTrue(drew(d, "gardabex.hud.cooldown"));
    }

    @Test
    void ourScreensCloseWhenTheBattleEndsAndADisconnectResetsTheClient() {
        battling(g, "Gary");
        press(g, GLFW_KEY_B);
        g.tick(1);
        assertInstanceOf(BagScreen.class, g.client.field_1755);
        // Stopping the game's battle closes the open BagScreen within one tick.
        g.stop();
        g.tick(1);
        assertNull(g.client.field_1755);
        leave(g);
        // the client disconnects mid-battle: the next connection starts without the battle's HUD or view
        g.leave(battling(g, "Tracey"));
        player(g, "Tracey 2", pikachu(30));
        g.tick(1);
        assertFalse(drew(g.client.render(1f), "[Z]"));
        assertEquals(class_5498.field_26664, g.client.field_1690.method_31044());
        assertTrue(Connection.client().sent.isEmpty());
    }
}
