/*
 * Writes a config file to a temporary directory and points fabric.configDir at it before start(),
 * so the game loads these values. One wild battle then checks each value in turn: the grace
 * period, the AI delay multiplier, the damage scale and the swap cooldown.
 */
package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.pokemon.Pokemon;
import dev.gardabex.net.Net;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Values in config/gardabex.json change how a wild battle runs. */
class ConfigRunTest {
    @Test
    void graceDamageSwapCooldownAndAiPaceComeFromTheConfigFile() throws Exception {
        Path dir = Files.createTempDirectory("gardabex-cfg");
        System.setProperty("fabric.configDir", dir.toString());
        Files.writeString(dir.resolve("gardabex.json"),
                "{\"graceTicks\": 10, \"damageScale\": 0.0001, \"swapCooldown\": 7, \"aiDelayMult\": 30}");
        Game g = start();
        Pokemon own = pikachu(40), foe = rattata(40);
        class_3222 p = player(g, "Ash", own, rattata(40));
        wildBattle(g, p, wild(g, foe, 0.5, 8), false);
        g.tick(8);
        assertFalse(told(p).contains("gardabex.msg.ja"));
        g.tick(1);
        assertTrue(told(p).contains("gardabex.msg.ja"));
        // the foe acts once, then waits (10..21 ticks) x 30 before its next move
        assertTrue(until(g, 30, () -> pp(foe) == 64));
        g.tick(250);
        // With aiDelayMult 30, the next move comes after at least 10 x 30 = 300 ticks, which is
        // more than 250, so no PP is spent.
        assertEquals(64, pp(foe));
        // every hit does the floor of 1 HP
        send(p, new Net.ToggleLock());
        int hp = foe.getCurrentHealth();
        // Turns the camera toward the foe each tick, using a yaw from atan2(-dx, dz), and keeps
        // pressing the move until the first damage lands.
        for (int i = 0; i < 400 && foe.getCurrentHealth() == hp; i++) {
            var d = foe.getEntity().method_19538().method_1020(own.getEntity().method_19538());
            send(p, new Net.MoveInput(0, 0, false, (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)), 0, 5));
            send(p, new Net.UseMove(1));
            g.tick(1);
        }
        // A damageScale of 0.0001 leaves every hit below 1 HP, so the floor of 1 applies.
        assertEquals(hp - 1, foe.getCurrentHealth());
        // swaps are ready again after 7 ticks
        send(p, new Net.Swap(1));
        g.tick(1);
        // One tick into the 7-tick cooldown, 6 ticks are left.
        assertEquals(6, hud(p).swapCdLeft());
        g.tick(6);
        send(p, new Net.Swap(1));
        g.tick(1);
        assertEquals(0, hud(p).activeIdx());
    }

    /**
     * Adds the current PP of the first two move slots, so the Pokémon must know at least two
     * moves.
     */
    static int pp(Pokemon m) { return m.getMoveSet().get(0).getCurrentPp() + m.getMoveSet().get(1).getCurrentPp(); }
}
