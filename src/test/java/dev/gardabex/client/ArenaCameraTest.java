/*
 * Checks the arena camera through ClientPlay helpers. It starts from the player's facing, pins a
 * perspective during the battle and restores the earlier one afterwards, takes mouse movement in
 * place of the client's own player, and orbits the own Pokémon while stopping short of solid
 * blocks. When locked on, it turns toward the foe at a bounded rate. All tests share one game
 * created when the class loads, and leaveGame calls leave after each test.
 */
package dev.gardabex.client;

import static dev.gardabex.TestGame.*;
import static dev.gardabex.client.ClientPlay.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5498;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Game;

class ArenaCameraTest {
    static final Game g = start();

    @AfterEach
    void leaveGame() { leave(g); }

    @Test
    void battleCameraStartsFromThePlayersFacingPinsThirdPersonBackAndIsRestoredAfter() {
        class_3222 p = player(g, "Ash", pikachu(30));
        g.client.field_1690.method_31043(class_5498.field_26666);
        // The mouse scales at 0.15 degrees per unit: 200 × 0.15 gives 30 of yaw and 100 × 0.15
        // gives 15 of pitch.
        look(g, 200, 100);
        assertEquals(30f, g.client.field_1724.method_36454(), 1e-4);
        assertEquals(15f, g.client.field_1724.method_36455(), 1e-4);
        fight(g, p);
        // The camera's first reported yaw and pitch equal the player's, so the battle view opens
        // facing where the player faced.
        assertEquals(30f, lastInput().yaw(), 1e-4);
        assertEquals(15f, lastInput().pitch(), 1e-4);
        assertEquals(class_5498.field_26665, g.client.field_1690.method_31044());
        // F5 can't leave third person back during the battle
        g.client.field_1690.method_31043(class_5498.field_26664);
        g.tick(1);
        assertEquals(class_5498.field_26665, g.client.field_1690.method_31044());
        // After stop and one tick, the perspective chosen before the battle is back.
        g.stop();
        g.tick(1);
        assertEquals(class_5498.field_26666, g.client.field_1690.method_31044());
    }

    @Test
    void freeLookTheMouseTurnsTheArenaCameraInsteadOfThePlayer() {
        class_3222 p = battling(g, "Misty");
        float yaw = lastInput().yaw(), playerYaw = g.client.field_1724.method_36454(), playerPitch = g.client.field_1724.method_36455();
        look(g, 100, 0);
        g.tick(1);
        // 100 units at 0.15 turn the camera yaw by 15 degrees.
        assertEquals(yaw + 15f, lastInput().yaw(), 1e-4);
        look(g, 0, 2000);
        g.tick(1);
        // 2000 units would mean 300 degrees of pitch, but the camera stops at 89.
        assertEquals(89f, lastInput().pitch());
        assertEquals(playerYaw, g.client.field_1724.method_36454());
        assertEquals(playerPitch, g.client.field_1724.method_36455());
        // only the client's own player is spared: other entities turn as before
        float serverYaw = p.method_36454();
        // The same call on the server's player object still turns it by 15, because only the
        // client's own player is spared.
        p.method_5872(100, 0);
        assertEquals(serverYaw + 15f, p.method_36454(), 1e-4);
        g.stop();
        g.tick(1);
        // Once the battle has ended, the mouse turns the player again.
        look(g, 100, 0);
        assertEquals(playerYaw + 15f, g.client.field_1724.method_36454(), 1e-4);
    }

    @Test
    void cameraOrbitsTheOwnPokemonAndStopsShortOfBlocks() {
        class_3222 p = battling(g, "Brock");
        class_1297 own = g.server.world.method_8469(hud(p).ownEntityId());
        g.client.render(1f);
        // The orbit centre is the own Pokémon's position raised by 0.8 of its height. The camera
        // sits distance() behind it, along the direction built from pitch and yaw.
        class_243 eye = own.method_19538().method_1031(0, own.method_17682() * 0.8, 0);
        class_243 back = class_243.method_1030(ArenaCamera.pitch(), ArenaCamera.yaw()).method_1021(-ArenaCamera.distance());
        assertEquals(0, g.client.camera.pos().method_1022(eye.method_1019(back)), 1e-6);
        assertEquals(ArenaCamera.yaw(), g.client.camera.yaw());
        // a block two blocks behind: the camera stays in front of it
        g.server.world.solid.add(class_2338.method_49638(eye.method_1019(back.method_1029().method_1021(2))));
        g.client.render(1f);
        double d = g.client.camera.pos().method_1022(eye);
        assertTrue(d > 1.2 && d < 2, "distance " + d);
        // The shared world's blocks are cleared so that later tests start with none.
        g.server.world.solid.clear();
    }

    @Test
    void aLockedHudTurnsTheCameraTowardTheFoeByAtMost18DegreesATick() {
        class_3222 p = battling(g, "Gary");
        press(g, GLFW.GLFW_KEY_Q);
        g.tick(1);
        float prev = lastInput().yaw(), most = 0;
        // Over 12 ticks, each yaw change must be zero or negative and at most 18 degrees in size,
        // and at least one tick must reach the full 18. The turn is therefore spread over ticks.
        for (int i = 0; i < 12; i++) {
            g.tick(1);
            float step = lastInput().yaw() - prev;
            prev = lastInput().yaw();
            assertTrue(step <= 0 && step >= -18f, "step " + step);
            most = Math.min(most, step);
        }
        assertTrue(hud(p).locked());
        assertEquals(-18f, most, 1e-3);
        // By the end of the loop, the foe's bearing is within 3 degrees of straight ahead.
        assertEquals(0, hud(p).foeBearing(), 3);
    }
}
