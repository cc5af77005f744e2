/*
 * Checks that stopping the server during two wild battles ends both arena sessions, clears the
 * players' invulnerability and HUD, and gives both foes back their AI and original despawner.
 */
package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Game;

class ServerStopTest {
    @Test
    void stoppingTheServerMidBattleEndsEverySessionAndRestoresPlayersAndFoes() {
        Game g = start();
        class_3222 a = player(g, "Ash", pikachu(30)), b = player(g, "Brock", pikachu(30));
        PokemonEntity foeA = wild(g, rattata(5), 6, 0), foeB = wild(g, rattata(5), -6, 0);
        // Captured before the battle because the session swaps the foe's despawner (asserted
        // below) and must restore this same object on stop.
        var despawner = foeA.getDespawner();
        wildBattle(g, a, foeA, false);
        wildBattle(g, b, foeB, false);
        assertTrue(a.isInvulnerable() && b.isInvulnerable() && foeA.method_5987());
        assertNotSame(despawner, foeA.getDespawner());
        g.stop();
        for (class_3222 p : new class_3222[]{a, b}) {
            assertNull(ArenaManager.get(p.method_5667()));
            assertFalse(p.isInvulnerable());
            assertFalse(hud(p).active());
        }
        assertSame(despawner, foeA.getDespawner());
        assertFalse(foeA.method_5987() || foeB.method_5987());
    }
}
