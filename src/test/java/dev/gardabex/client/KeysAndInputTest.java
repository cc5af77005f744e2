/*
 * Runs the client's input handling through one shared Game. The tests cover the thirteen mod
 * bindings and their default keys, which hotkeys become packets in a battle, which of the game's
 * own presses are drained, how movement is forwarded while the body stays still, and which chat
 * messages are dropped. Each test starts its own player. The @AfterEach hook calls leave, which
 * releases every held key and removes the client's player, so the next test's first player again
 * plays through the client.
 */
package dev.gardabex.client;

import static dev.gardabex.TestGame.*;
import static dev.gardabex.client.ClientPlay.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import dev.gardabex.net.Net;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_315;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Connection;
import standin.Game;

class KeysAndInputTest {
    /**
     * All tests of the class share this Game, so anything one test leaves behind is only undone by
     * leave.
     */
    static final Game g = start();

    @AfterEach
    void leaveGame() { leave(g); }

    @Test
    void thirteenBindingsWithTheirDefaultKeysInTheModsCategory() {
        StringBuilder s = new StringBuilder();
        // Only bindings whose category is "category.gardabex" are collected, in class_304.ALL
        // order.
        for (class_304 k : class_304.ALL)
            if (k.category.equals("category.gardabex")) s.append(k.id()).append('=').append(k.method_16007().getString()).append(' ');
        // The regex puts "key.gardabex." before each "name=", so "move1=Z" is expected as
        // "key.gardabex.move1=Z".
        assertEquals(("move1=Z move2=X move3=C move4=V swap_next=R swap_prev=G lock=Q cursor=Key 342 camera=H bag=B mega=M dynamax=K "
                + "ball=N ").replaceAll("(\\w+=)", "key.gardabex.$1"), s.toString());
    }

    @Test
    void inBattleEachHotkeyPressRunsOnceAndTheGamesOwnKeysAreDrained() {
        class_3222 p = player(g, "Misty", pikachu(30));
        class_315 o = g.client.field_1690;
        // outside a battle nothing is sent and the attack keeps its press for the game
        click(g);
        g.tick(1);
        assertTrue(Connection.client().sent.isEmpty());
        assertTrue(o.field_1886.method_1436());

        // fight starts a wild battle and ticks once. The sent list is then cleared, so only the
        // presses below are counted.
        fight(g, p);
        Connection.client().sent.clear();
        for (int k : new int[]{GLFW_KEY_Z, GLFW_KEY_Z, GLFW_KEY_V, GLFW_KEY_R, GLFW_KEY_G, GLFW_KEY_Q, GLFW_KEY_N, GLFW_KEY_M,
                GLFW_KEY_K, GLFW_KEY_LEFT_SHIFT, GLFW_KEY_F}) press(g, k);
        click(g);
        g.tick(1);
        // Z pressed twice gives two UseMove(0), and V gives UseMove(3). R then G give Swap(1) then
        // Swap(-1), matching the swap_next and swap_prev defaults checked above.
        assertEquals(List.of(new Net.UseMove(0), new Net.UseMove(0), new Net.UseMove(3)), sent(Net.UseMove.class));
        assertEquals(List.of(new Net.Swap(1), new Net.Swap(-1)), sent(Net.Swap.class));
        for (Class<?> once : List.of(Net.ToggleLock.class, Net.ThrowBall.class, Net.Mega.class, Net.Dynamax.class, Net.Dodge.class))
            assertEquals(1, sent(once).size(), once.getSimpleName());
        // attack, drop (Q) and swap-hands (F) were drained before the game could act on them
        for (class_304 k : new class_304[]{o.field_1886, o.field_1869, o.field_1831}) assertFalse(k.method_1436());
        // H cycles the camera distance: far, close, default (seen in the next tick's MoveInput)
        float base = lastInput().camDist();
        // Each entry is the camera distance divided by the distance before the first H press, so
        // the expected 1.7, 0.65 and 1 are factors of base, with 1 meaning back to the default.
        float[] seen = new float[3];
        for (int i = 0; i < 3; i++) {
            press(g, GLFW_KEY_H);
            // Each press is followed by two ticks before the last MoveInput is read.
            g.tick(2);
            seen[i] = lastInput().camDist() / base;
        }
        assertArrayEquals(new float[]{1.7f, 0.65f, 1f}, seen, 1e-4f);
        // The H presses add no UseMove: the count stays at the three from before.
        assertEquals(3, sent(Net.UseMove.class).size());
    }

    @Test
    void movementIsSentEveryTickAlsoBehindOurScreensWhileTheBodyStaysStill() {
        class_3222 p = player(g, "Brock", pikachu(30));
        g.client.key(GLFW_KEY_W, true);
        g.tick(1);
        // Outside a battle, W still reaches the game's own input as 1f forward.
        assertEquals(1f, g.client.input.field_3907);
        fight(g, p);
        g.client.key(GLFW_KEY_A, true);
        g.client.key(GLFW_KEY_SPACE, true);
        g.tick(1);
        // Using lastInput().camDist() as the expected value leaves the camera distance out of the
        // check. W, still held from before, plus A and Space give forward 1, strafe 1 and jump
        // true.
        assertEquals(new Net.MoveInput(1, 1, true, 0, 0, lastInput().camDist()), lastInput());
        // the keyboard input that would move the body is zeroed
        assertEquals(List.of(0f, 0f, false, false), List.of(g.client.input.field_3907, g.client.input.field_3905,
                g.client.input.field_3910, g.client.input.field_3904));
        // behind the cursor screen the keys are read from the keyboard itself
        press(g, GLFW_KEY_LEFT_ALT);
        g.tick(1);
        assertInstanceOf(BattleCursorScreen.class, g.client.field_1755);
        g.client.key(GLFW_KEY_D, true);
        g.client.key(GLFW_KEY_W, false);
        // W is released and D pressed while A is still held, so strafe cancels to 0, forward drops
        // to 0, and the held Space keeps jump true.
        g.tick(1);
        assertEquals(List.of(0f, 0f, true), List.of(lastInput().forward(), lastInput().strafe(), lastInput().jump()));
        // behind any other screen (the chat) typing moves nothing
        g.client.method_1507(new net.minecraft.class_437(class_2561.method_43473()) {});
        g.tick(1);
        // A, D and Space are still held, yet forward, strafe and jump all read zero.
        assertEquals(List.of(0f, 0f, false), List.of(lastInput().forward(), lastInput().strafe(), lastInput().jump()));
    }

    @Test
    void chatKeepsOutCobblemonsCanceledActionMessageOnly() {
        player(g, "Tracey");
        // gameMessage returning false means the message is kept out of the chat. The canceled
        // translation key and two literal texts are expected to be dropped.
        for (class_2561 m : List.of(class_2561.method_43471("cobblemon.battle.error.canceled"),
                class_2561.method_43470("There's a time and place for everything!"), class_2561.method_43470("Há tempo e lugar para tudo!")))
            assertFalse(g.client.gameMessage(m, false), m.getString());
        // A different error key passes, and so does a similar but different literal text, even
        // with true as the second argument.
        assertTrue(g.client.gameMessage(class_2561.method_43471("cobblemon.battle.error.other"), false));
        assertTrue(g.client.gameMessage(class_2561.method_43470("A time for everything"), true));
    }
}
