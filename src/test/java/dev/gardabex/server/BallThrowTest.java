/*
 * Tests throwing Poké Balls during an arena battle: a capture that ends the battle, which ball is
 * taken from the inventory and the wait between throws, refusal outside wild battles, locked
 * throws that follow the foe, what happens to missed balls, and a foe that vanishes mid-capture.
 * One game is started for the whole class and shared by every test. Each test builds its own fight
 * through arena(), and the counter there places every fight 200 blocks further along x so the
 * fights stay apart.
 */
package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import dev.gardabex.Cfg;
import dev.gardabex.net.Net;
import java.util.List;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Poké Balls thrown in the arena (N), sent as the client sends them. The foe holds still: the grace period outlasts each test. */
class BallThrowTest {
    static Game g;
    /**
     * grace keeps the configured value so it can be put back; next counts the arenas built so far.
     */
    static int grace, next;

    @BeforeAll static void startGame() {
        g = start();
        g.join("Watcher"); // the stand-in client plays through a bystander
        grace = Cfg.graceTicks;
        // Cfg.graceTicks is static and other test classes read it (they tick Cfg.graceTicks + 1),
        // so restore() must put the saved value back.
        Cfg.graceTicks = 100_000;
    }

    @AfterAll static void restore() { Cfg.graceTicks = grace; }

    record Fight(ArenaSession s, class_3222 p, PokemonEntity foe) {}

    /** A fresh player far from the others, in a wild battle against a rattata 8 blocks ahead. */
    static Fight arena(String name) {
        class_3222 p = player(g, name, pikachu(30));
        // The prefix increment puts the first arena at x = 200, the second at 400, and so on.
        double x = 200 * ++next;
        p.method_5814(x, g.server.world.groundY, 0.5);
        PokemonEntity foe = wild(g, rattata(5), x, 8.5);
        ArenaSession s = wildBattle(g, p, foe, false);
        // Fails the test early if wildBattle did not start a session.
        assertNotNull(s);
        return new Fight(s, p, foe);
    }

    static List<EmptyPokeBallEntity> balls(class_3222 p) {
        // Only balls whose owner is this same player object count, so other fights' balls are
        // ignored.
        return g.server.world.entities.stream()
                .filter(e -> e instanceof EmptyPokeBallEntity b && b.owner() == p).map(e -> (EmptyPokeBallEntity) e).toList();
    }

    static long droppedBalls(Fight f) {
        // The predicate accepts every entity of that class in range, so each one near the player
        // counts.
        return g.server.world.method_8390(class_1542.class, f.p.method_5829().method_1014(40), i -> true).size();
    }

    /** The camera turned that many degrees away from the foe. */
    static void look(class_3222 p, float yaw) { send(p, new Net.MoveInput(0, 0, false, yaw, 0, 6)); g.tick(1); }

    /**
     * A 90-degree turn sends an unlocked throw sideways, past the foe.
     */
    static void lookAway(class_3222 p) { look(p, 90); }

    /**
     * The newest message told to the player; this fails if nothing was told yet.
     */
    static String last(class_3222 p) { List<String> t = told(p); return t.get(t.size() - 1); }

    @Test
    void ballThrownAtTheFoeCapturesItAndEndsTheBattle() {
        Fight f = arena("Catcher");
        give(f.p, "potion", 1);
        // give returns the stack itself, so its count can be checked after throws.
        class_1799 balls = give(f.p, "master_ball", 2);
        look(f.p, 25); // roughly at the foe: the throw is aimed for the player
        send(f.p, new Net.ThrowBall());
        g.tick(1);
        assertEquals(1, balls(f.p).size());
        // The throw spent one of the two balls.
        assertEquals(1, balls.method_7947());
        // Leaves time for the flight and the capture before checking the result.
        g.tick(80);
        assertTrue(f.foe.method_31481());
        assertEquals("gardabex.msg.foi_capturado", last(f.p));
        assertEquals(f.p.method_5667(), f.foe.getPokemon().getOwnerUUID());
        assertTrue(Cobblemon.INSTANCE.getStorage().getParty(f.p).iterator().hasNext());
        // A capture removes the player's session.
        assertNull(ArenaManager.get(f.p.method_5667()));
        assertFalse(hud(f.p).active());
    }

    @Test
    void throwsTakeTheAskedBallFromTheMainInventoryAndWaitBetweenThrows() {
        Fight f = arena("Picky");
        // The throw looks only in the main inventory, so this ball is not found and the no-ball
        // message follows.
        f.p.method_31548().stacks.set(40, new class_1799(item("poke_ball"), 3)); // offhand only
        send(f.p, new Net.ThrowBall());
        g.tick(1);
        assertEquals("gardabex.msg.voce_nao_tem_poke", last(f.p));
        class_1799 poke = give(f.p, "poke_ball", 3), great = give(f.p, "great_ball", 3);
        send(f.p, new Net.UseItem("great_ball"));
        g.tick(1);
        // UseItem threw the named great ball (3 down to 2) and left the poke balls alone.
        assertEquals(2, great.method_7947());
        assertEquals(3, poke.method_7947());
        send(f.p, new Net.ThrowBall()); // within 20 ticks of the last throw
        g.tick(1);
        assertEquals(3, poke.method_7947());
        // After the 20-tick wait the player may throw again, but holds no ultra ball.
        g.tick(20);
        send(f.p, new Net.UseItem("ultra_ball"));
        g.tick(1);
        assertEquals("gardabex.msg.voce_nao_tem_poke", last(f.p));
        // Only the great ball's throw produced an entity.
        assertEquals(1, balls(f.p).size());
    }

    @Test
    void throwIsRefusedOutsideWildBattles() {
        // These two players fight each other, not a wild Pokémon.
        class_3222 a = player(g, "Duelist", pikachu(30)), b = player(g, "Rival", pikachu(30));
        double x = 200 * ++next;
        a.method_5814(x, 0, 0.5);
        b.method_5814(x, 0, 10.5);
        battle(false, actor(a), actor(b));
        g.tick(1);
        assertNotNull(ArenaManager.get(a.method_5667()));
        class_1799 balls = give(a, "poke_ball", 1);
        send(a, new Net.ThrowBall());
        g.tick(1);
        assertEquals("gardabex.msg.so_da_para_capturar", last(a));
        assertEquals(1, balls.method_7947());
        assertTrue(balls(a).isEmpty());
    }

    @Test
    void lockedThrowArcsOntoTheFoeAndIsSteeredWhileItMoves() {
        Fight f = arena("Locked");
        give(f.p, "master_ball", 1);
        // The lock is turned on before looking away, so the throw aims at the foe and not along
        // the camera.
        send(f.p, new Net.ToggleLock());
        lookAway(f.p);
        send(f.p, new Net.ThrowBall());
        g.tick(1);
        // The foe lies along +z from the player, so a large z speed shows the ball went toward it.
        assertTrue(balls(f.p).get(0).method_18798().field_1350 > 1); // toward the foe, not along the look
        f.foe.method_5814(f.foe.method_23317() + 1.5, f.foe.method_23318(), f.foe.method_23321()); // sidesteps
        g.tick(80);
        // The capture still succeeded after the sidestep, so the ball was steered.
        assertEquals(f.p.method_5667(), f.foe.getPokemon().getOwnerUUID());
    }

    @Test
    void missedBallsDropOnlyWhenConfiguredOrInCreative() {
        Fight f = arena("Misser");
        class_1799 balls = give(f.p, "poke_ball", 3);
        lookAway(f.p);
        send(f.p, new Net.ThrowBall()); // flies straight along the look, away from the foe
        g.tick(60);
        assertTrue(balls(f.p).isEmpty());
        assertEquals(0, droppedBalls(f));
        assertNull(f.foe.getPokemon().getOwnerUUID());

        Cfg.missedBallsDrop = true;
        try {
            send(f.p, new Net.ThrowBall());
            g.tick(60);
            assertEquals(1, droppedBalls(f));
        } finally { Cfg.missedBallsDrop = false; }

        f.p.creative = true;
        send(f.p, new Net.ThrowBall());
        g.tick(60);
        // The count includes the ball dropped while missedBallsDrop was on.
        assertEquals(2, droppedBalls(f));
        // Three balls minus the two survival throws leaves 1; the creative throw took none.
        assertEquals(1, balls.method_7947()); // creative keeps its ball
    }

    @Test
    void aVanishedFoeDoesNotEndTheBattleDuringTheCaptureWindow() {
        Fight f = arena("Patient");
        give(f.p, "poke_ball", 1);
        lookAway(f.p);
        send(f.p, new Net.ThrowBall());
        g.tick(1);
        f.foe.method_31472(); // gone from the world, uncaught
        // Still inside the capture window: the battle goes on and the foe has no entity.
        g.tick(250);
        assertFalse(f.s.isEnded());
        assertNull(f.foe.getPokemon().getEntity());
        // The window closes between 250 and 270 ticks after the foe vanished.
        g.tick(20); // the window is over: the foe is sent back out
        assertFalse(f.s.isEnded());
        assertNotNull(f.foe.getPokemon().getEntity());
    }
}
