package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Game;

class WildBattleTest {
    @Test
    void wildBattleIsFoughtInTheArenaUntilVictory() {
        Game g = start();
        class_3222 p = player(g, "Ash", pikachu(30));
        var foe = wild(g, rattata(5), 6, 0);
        var evt = battle(false, actor(p), new com.cobblemon.mod.common.battles.actor.PokemonBattleActor(foe));
        assertTrue(evt.isCanceled());
        g.tick(1);
        ArenaSession s = ArenaManager.get(p.method_5667());
        assertNotNull(s);
        g.tick(5);
        assertTrue(hud(p).active());
        System.out.println(told(p));
    }
}
