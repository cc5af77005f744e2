/*
 * Fights one player's team against another's as two arena sessions that mirror each other. Each
 * player's HUD shows its own Pokémon as the other's foe. The tests cover a win once a team is all
 * fainted, which pays no experience, and the end of both sessions when one player disconnects or
 * their Pokémon are 60 blocks apart.
 */
package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.pokemon.Pokemon;
import dev.gardabex.net.Net;
import java.util.Set;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Two players' battle fought as mirrored arena sessions. */
class PvpTest {
    /**
     * One game for all tests in the class, built before any of them.
     */
    static Game g;

    @BeforeAll
    static void up() { g = start(); }

    /**
     * A level-100 Pokémon with strong stats, so it can beat the level-4 team.
     */
    static Pokemon ace() {
        return mon(species("mew", "psychic", false, 100, 100, 100, 150, 100, 100), 100, "shockwave:electric:S:60:40");
    }

    /**
     * Text of the player's most recent message; winner and loser checks read it.
     */
    static String last(class_3222 p) { return p.messages.get(p.messages.size() - 1).text().getString(); }

    /**
     * The Cobblemon battle is canceled, and two ticks later each player holds an ArenaManager
     * session.
     */
    static void duel(class_3222 a, class_3222 b) {
        assertTrue(battle(false, actor(a), actor(b)).isCanceled());
        g.tick(2);
        assertNotNull(ArenaManager.get(a.method_5667()));
        assertNotNull(ArenaManager.get(b.method_5667()));
    }

    @Test
    void movesHitTheOtherPlayersTeamUntilItIsAllFainted() {
        Pokemon mew = ace(), r1 = rattata(4), r2 = pikachu(4);
        class_3222 a = player(g, "Red", mew), b = player(g, "Blue", r1, r2);
        // Experience before the duel, compared once it is won.
        int xp0 = mew.getExperience();
        duel(a, b);
        // both HUDs: each one's own Pokémon is the other's foe
        assertEquals("mew", hud(a).ownName());
        assertEquals("rattata", hud(a).foeName());
        assertEquals("rattata", hud(b).ownName());
        assertEquals("mew", hud(b).foeName());

        // Red's attacks faint Blue's rattata, Blue's pikachu comes in, then faints too
        assertTrue(fight(g, a, 0, r1::isFainted));
        g.tick(2);
        assertEquals("pikachu", hud(b).ownName());
        assertNotNull(ArenaManager.get(b.method_5667()));
        // Blue loses its session and Red wins only after the second Pokémon faints.
        assertTrue(fight(g, a, 0));
        assertNull(ArenaManager.get(b.method_5667()));
        assertEquals("gardabex.msg.todos_os_seus_pokemon", last(b));
        assertEquals("gardabex.msg.you_won_pvp", last(a));
        assertFalse(hud(a).active() || hud(b).active());
        assertEquals(xp0, mew.getExperience()); // a PvP win pays nothing
        g.leave(a);
        g.leave(b);
    }

    @Test
    void aDisconnectOrPokemonTooFarApartEndBoth() {
        class_3222 a = player(g, "Gold", pikachu(20)), b = player(g, "Silver", rattata(20));
        duel(a, b);
        // Silver leaving ends Gold's session at once, with a win for Gold.
        g.leave(b);
        assertNull(ArenaManager.get(a.method_5667()));
        assertEquals("gardabex.msg.you_won_pvp", last(a));

        class_3222 c = player(g, "Ethan", pikachu(20)), d = player(g, "Kris", rattata(20));
        duel(c, d);
        var far = ArenaManager.get(d.method_5667()).ownCombatant().entity;
        // Moves Kris's Pokémon 60 blocks along x. One tick later both sessions are gone.
        far.method_5814(far.method_23317() + 60, far.method_23318(), far.method_23321());
        g.tick(1);
        assertNull(ArenaManager.get(c.method_5667()));
        assertNull(ArenaManager.get(d.method_5667()));
        // A set, so the test does not fix which player gets which of the two messages.
        assertEquals(Set.of("gardabex.msg.batalha_encerrada", "gardabex.msg.you_won_pvp"), Set.of(last(c), last(d)));
    }
}
