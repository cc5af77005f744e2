/*
 * Server-side checks of a player's controls in a wild ArenaSession and of the foe's AI, driven by
 * sending Net packets as the player's connection would. A player named "Watcher" joins once at
 * class load, so the players made here are not the client's own. arena gives each battle a fresh
 * far-away player and a wild foe, then waits 15 ticks. go resends one MoveInput every tick and
 * returns how far the Pokémon moved, which most assertions measure. The fields p and foe are
 * overwritten by every arena call, so later lines in a test always refer to the newest battle.
 */
package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import dev.gardabex.Cfg;
import dev.gardabex.net.Net;
import java.util.List;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Game;

/** The player's controls in a wild battle (movement, leash, dodge, swap, lock) and the foe's AI. */
class ArenaControlsTest {
    static final Game g = start();
    static { g.join("Watcher"); }                               // the stand-in client is someone else
    class_3222 p;
    PokemonEntity foe;

    /** A wild battle, once the start kick has settled. */
    ArenaSession arena(Pokemon wild, boolean doubles, Pokemon... party) {
        p = farPlayer(g, party);
        // The foe spawns at the player's x coordinate with 8 as the last coordinate, and is kept
        // in foe for the AI and leash checks.
        ArenaSession s = wildBattle(g, p, foe = wild(g, wild, p.method_23317(), 8), doubles);
        g.tick(15);
        return s;
    }

    /**
     * A target for tests that only need something to face; its species stats and move are given
     * inline.
     */
    static Pokemon dummy() { return mon(species("dummy", "normal", false, 255, 60, 60, 60, 60, 40), 40, "splash:normal:T:0:40"); }

    /** Holds that input for some ticks; how far the Pokémon went. */
    class_243 go(PokemonEntity e, float f, float s, boolean jump, float yaw, int ticks) {
        class_243 from = e.method_19538();
        // Each tick carries pitch 0 and camera distance 5. Yaw is the camera yaw that forward and
        // strafe are turned by.
        for (int i = 0; i < ticks; i++) { send(p, new Net.MoveInput(f, s, jump, yaw, 0, 5)); g.tick(1); }
        return e.method_19538().method_1020(from);
    }

    @Test
    void moveInputWalksCameraRelativeJumpsFliesAndSwims() {
        Pokemon pika = pikachu(20);
        arena(dummy(), false, pika);
        PokemonEntity e = pika.getEntity();
        class_243 d = go(e, 1, 0, false, 90, 10);               // camera yaw 90: forward is -x
        assertTrue(d.field_1352 < -1.5 && Math.abs(d.field_1350) < 0.1, d.toString());
        d = go(e, 0, 1, false, 0, 10);                          // yaw 0: strafing goes +x
        assertTrue(d.field_1352 > 1.5 && Math.abs(d.field_1350) < 0.1, d.toString());
        go(e, 0, 0, true, 0, 1);                                // a jump, and back down
        double top = 0;
        // After a single jump tick, 25 idle ticks record the highest y reached. The peak must lie
        // between 1 and 2, and method_24828 must hold at the end.
        for (int i = 0; i < 25; i++) { go(e, 0, 0, false, 0, 1); top = Math.max(top, e.method_23318()); }
        assertTrue(top > 1 && top < 2 && e.method_24828(), "" + top);

        Pokemon bird = mon(species("pidgey", "normal,flying", true, 40, 45, 40, 35, 35, 56), 20, "gust:flying:S:40:35");
        arena(dummy(), false, bird);                            // a second press in the air takes off
        e = bird.getEntity();
        // The first press jumps, six idle ticks follow, then a held press while still airborne
        // takes off.
        go(e, 0, 0, true, 0, 1);
        go(e, 0, 0, false, 0, 6);
        go(e, 0, 0, true, 0, 30);
        assertTrue(e.method_23318() > 4 && told(p).contains("gardabex.msg.flight"), "" + e.method_23318());
        // Holding the jump for 50 more ticks drains the flight stamina. The bird is then expected
        // to reach method_24828 within 100 ticks.
        go(e, 0, 0, true, 0, 50);                               // until the stamina runs out
        assertTrue(told(p).contains("gardabex.msg.sem_folego"));
        assertTrue(until(g, 100, e::method_24828));

        pika = pikachu(20);                                     // deep water: Space swims up, let go it floats
        int x = (int) p.method_23317() + 200;
        // Water fills x-6 to x+6, y 0 to 3 and z -6 to 6 around x, 200 blocks past the previous
        // player. Its top surface is therefore y 4.
        for (int bx = -6; bx <= 6; bx++) for (int by = 0; by < 4; by++) for (int bz = -6; bz <= 6; bz++)
            g.server.world.water.add(new net.minecraft.class_2338(x + bx, by, bz));
        arena(dummy(), false, pika);
        e = pika.getEntity();
        assertTrue(go(e, 0, 0, true, 0, 5).field_1351 > 0.5);
        go(e, 0, 0, false, 0, 40);
        // Floating puts the entity at the surface y 4 minus 55% of its method_17682 value, within
        // 0.3.
        assertEquals(4 - e.method_17682() * 0.55, e.method_23318(), 0.3);
    }

    @Test
    void leashPullsBackAndThePlayerIsHeldAtTheAnchor() {
        Pokemon pika = pikachu(20);
        arena(dummy(), false, pika);
        PokemonEntity e = pika.getEntity();
        // The player's Pokémon is moved 60 behind the foe along z. One tick later the leash has
        // pulled it to about 44 from the foe.
        e.method_5808(e.method_23317(), 0, foe.method_23321() - 60, 0, 0);
        g.tick(1);
        assertEquals(44, e.method_5739(foe), 1);
        class_243 anchor = p.method_19538();
        // A 1-block offset with a 0.3 velocity stays where it is, and the velocity is cleared.
        p.method_5814(anchor.field_1352 + 1, 0, 0.5);           // a small drift stays, stopped
        p.method_18800(0.3, 0, 0);
        g.tick(1);
        assertEquals(1, p.method_19538().method_1022(anchor), 1e-6);
        assertEquals(class_243.field_1353, p.method_18798());
        p.method_5814(anchor.field_1352 + 5, 0, 3);             // farther: back to the anchor
        g.tick(1);
        // Beyond that, the position is reset exactly to the anchor, compared through toString.
        assertEquals(anchor.toString(), p.method_19538().toString());
    }

    @Test
    void dodgeSidestepsThenCoolsDown() {
        Pokemon pika = pikachu(20);
        arena(dummy(), false, pika);
        PokemonEntity e = pika.getEntity();
        send(p, new Net.Dodge());                               // no input: straight back
        class_243 d = go(e, 0, 0, false, 0, 6);
        assertTrue(d.field_1350 < -1 && Math.abs(d.field_1352) < 0.1, d.toString());
        // Another dodge 14 ticks after the first is refused: it moves less than 0.2 and the last
        // message is dodge_cd.
        g.tick(8);
        send(p, new Net.Dodge());
        assertTrue(go(e, 0, 0, false, 0, 6).method_37267() < 0.2);
        assertEquals("gardabex.msg.dodge_cd", told(p).get(told(p).size() - 1));
        // After these idle ticks the cooldown is over, so the next dodge goes ahead.
        go(e, 0, 0, false, 0, 12);
        send(p, new Net.MoveInput(0, 1, false, 0, 0, 5));       // ready again, toward the held input
        send(p, new Net.Dodge());
        // The dodge follows the held strafe input, moving more than 1.5 toward +x.
        assertTrue(go(e, 0, 1, false, 0, 6).field_1352 > 1.5);
    }

    @Test
    void swapCyclesTheHealthyPartyBothWaysAndSwapsControlInDoubles() {
        Pokemon a = pikachu(20), b = rattata(20), c = rattata(21);
        b.setCurrentHealth(0);
        ArenaSession s = arena(dummy(), false, a, b, c);
        class_243 at = a.getEntity().method_19538();
        // out keeps the combatant from before the swap. Later hits name it as the source or the
        // target after it is benched.
        Combatant out = s.ownCombatant();
        send(p, new Net.Swap(1));
        g.tick(1);
        assertNull(a.getEntity());                              // recalled; the fainted b is skipped
        int hp = a.getCurrentHealth();
        s.applyHit(s.ownCombatant(), out, -1, MoveProfile.STRUGGLE); // a hit still on its way misses the benched one
        assertEquals(hp, a.getCurrentHealth());
        int hc = c.getCurrentHealth();
        s.ownCombatant().iframesUntil = 0;                      // past the swap-in grace
        s.applyHit(out, s.ownCombatant(), -1, MoveProfile.STRUGGLE); // and one the benched one fired does nothing
        assertEquals(List.of(hp, hc), List.of(a.getCurrentHealth(), c.getCurrentHealth()));
        // The swapped-in c appears within 0.5 of where a stood.
        assertEquals(0, c.getEntity().method_19538().method_1022(at), 0.5);
        // Index 2 is c, because the fainted b at index 1 was skipped. One tick after the swap, the
        // HUD shows swapCooldown - 1 ticks left.
        assertEquals(List.of(2, Cfg.swapCooldown - 1), List.of(hud(p).activeIdx(), hud(p).swapCdLeft()));
        send(p, new Net.Swap(1));                               // cooling down
        // The Swap sent during the cooldown is ignored even after a full cooldown has passed, so c
        // stays active.
        g.tick(Cfg.swapCooldown);
        assertEquals(2, hud(p).activeIdx());
        send(p, new Net.Swap(1));                               // wraps around to the first
        g.tick(Cfg.swapCooldown);
        assertEquals(0, hud(p).activeIdx());
        send(p, new Net.Swap(-1));                              // and back the other way
        // From index 0, Swap(-1) wraps to the end and again skips the fainted b, landing on 2.
        g.tick(1);
        assertEquals(2, hud(p).activeIdx());

        Pokemon d = pikachu(20), e = rattata(20);
        // In doubles both party members are out. Swap(-1) exchanges which one the player controls
        // instead of recalling either.
        s = arena(dummy(), true, d, e);
        send(p, new Net.Swap(-1));
        g.tick(1);
        assertEquals("gardabex.msg.agora_voce_controla", told(p).get(told(p).size() - 1));
        assertSame(e.getEntity(), s.ownCombatant().entity);
        assertSame(d.getEntity(), s.allyCombatant().entity);   // both stay out
    }

    @Test
    void lockTurnsOnThenOff() {
        arena(dummy(), false, pikachu(20));
        send(p, new Net.ToggleLock());
        g.tick(1);
        // One toggle turns the lock on, and the HUD then reports the aim on the target.
        assertTrue(hud(p).locked() && hud(p).aimOnTarget());
        send(p, new Net.ToggleLock());
        send(p, new Net.MoveInput(0, 0, false, 180, 0, 5));     // looking away
        g.tick(1);
        // A second toggle and a MoveInput with yaw 180 in the same tick leave both the lock and
        // aimOnTarget off.
        assertFalse(hud(p).locked() || hud(p).aimOnTarget());
        assertEquals(List.of("gardabex.msg.lock_on", "gardabex.msg.lock_off"), told(p).subList(told(p).size() - 2, told(p).size()));
    }

    @Test
    void foeAiWaitsOutTheGraceThenClosesInOrKitesStrafesDodgesAndAttacks() {
        Pokemon pika = pikachu(20);
        arena(rattata(20), false, pika);                        // a melee foe closes in
        double start = foe.method_5739(pika.getEntity());
        // For graceTicks - 20 more ticks the foe's distance changes by at most 0.25. Within 80
        // ticks after that it must come closer than 3.5.
        g.tick(Cfg.graceTicks - 20);
        assertEquals(start, foe.method_5739(pika.getEntity()), 0.25);
        assertTrue(until(g, 80, () -> foe.method_5739(pika.getEntity()) < 3.5));

        Pokemon squirt = mon(species("squirtle", "water", false, 44, 48, 65, 50, 64, 43), 30, "watergun:water:S:40:25");
        // The foe here knows only a ranged water move, so it keeps its distance instead of closing
        // in.
        arena(mon(species("psyduck", "water", false, 150, 52, 48, 65, 50, 55), 30, "watergun:water:S:40:25"), false, squirt);
        g.tick(Cfg.graceTicks);                                 // one that shoots keeps its range
        // The lock is turned on before 400 ticks of UseMove(0), one per tick.
        send(p, new Net.ToggleLock());
        int dodges = 0, hp = foe.getPokemon().getCurrentHealth(), hp2 = hp;
        double lateral = 0, nearest = 99;
        for (int i = 0; i < 400; i++) {                         // we shoot whenever we can
            class_243 was = foe.method_19538();
            send(p, new Net.UseMove(0));
            g.tick(1);                                          // a hop aside, not the knockback of a hit the tick before
            // hp2 holds the foe's health from before the previous tick. A rise of more than 0.1
            // from y near 0 only counts as a dodge if no damage landed in the last two ticks, so
            // knockback is not counted.
            if (foe.method_23318() > was.field_1351 + 0.1 && was.field_1351 < 0.01 && hp2 == foe.getPokemon().getCurrentHealth()) dodges++;
            hp2 = hp;
            hp = foe.getPokemon().getCurrentHealth();
            lateral += Math.abs(foe.method_23317() - was.field_1352);
            nearest = Math.min(nearest, foe.method_5739(squirt.getEntity()));
        }
        // The foe must hop aside at least once, move more than 5 along x in total, and never come
        // within 4 of the player's Pokémon. The player's Pokémon must also have taken damage.
        assertTrue(dodges > 0 && lateral > 5 && nearest > 4, dodges + " " + lateral + " " + nearest);
        assertTrue(squirt.getCurrentHealth() < squirt.getMaxHealth());
    }
}
