/*
 * Runs a raid boss's scripted turn events through the arena sessions of the players who joined its
 * raid. It checks stage changes on the boss and on both players, weather, terrain, the shield,
 * messages and the boss's own move. Turn 2 applies a list of events, and turn 60 removes the
 * shield and clears the drops. The shield's effect on damage is measured before and after that.
 * Once the group is gone, the same scripts run through the raid mod's own battle and are compared
 * as showdown action strings.
 */
package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleType;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.necro.raid.dens.common.raids.*;
import com.necro.raid.dens.common.raids.scripts.RaidTriggerType;
import com.necro.raid.dens.common.raids.scripts.triggers.RaidTrigger;
import com.necro.raid.dens.common.showdown.events.*;
import dev.gardabex.Cfg;
import dev.gardabex.net.Net;
import java.util.List;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** The boss's script events, installed on the raid's triggers, reach the arena sessions of its group. */
class RaidScriptsTest {
    /**
     * Puts the raid mod into standin.mods before any test starts the game.
     */
    @BeforeAll
    static void installRaidMod() { System.setProperty("standin.mods", "cobblemonraiddens"); }

    /**
     * Base HP 255 at level 100, so both players outlast the test; Dragon Rage deals a fixed 40.
     */
    static Pokemon tank() {
        return mon(species("wailord", "water", false, 255, 60, 60, 60, 60, 60), 100, "dragonrage:dragon:S:0:40");
    }

    /**
     * Stage array of the player's own combatant: index 0 holds Attack, 1 Defence and 4 Speed.
     */
    static int[] stages(class_3222 p) { return ArenaManager.get(p.method_5667()).ownCombatant().stages; }

    /**
     * HP lost so far, taken from max minus current health.
     */
    static int lost(class_3222 p) {
        Pokemon m = ArenaManager.get(p.method_5667()).ownCombatant().pokemon;
        return m.getMaxHealth() - m.getCurrentHealth();
    }

    @Test
    void bossScriptsRunThroughTheArenaAndUnchangedWithoutAGroup() {
        Game g = start();
        // 20 ticks per turn makes turn 60 come about 1200 ticks in, which is why the waits below
        // are sized that way.
        Cfg.raidTurnTicks = 20;
        try {
            var boss = wild(g, mon(species("golem", "normal", false), 20, "tackle:normal:P:40:99", "dragonrage:dragon:S:0:10"), 0.5, 10);
            // The chance-1 event always applies its Defence boost, and the chance-0 event never
            // applies its Special Attack boost.
            List<AbstractEvent> turn2 = List.of(
                    new RaidBoostShowdownEvent(Stats.SPEED, 1), new RaidBoostShowdownEvent(Stats.DEFENCE, -1),
                    new PlayerBoostShowdownEvent(Stats.ATTACK, 2), new PlayerBoostShowdownEvent(Stats.SPEED, -1),
                    new SetWeatherShowdownEvent("raindance"), new SetTerrainShowdownEvent("electricterrain"),
                    new ShieldAddShowdownEvent(),
                    new WithChanceEvent(1f, List.of(new PlayerBoostShowdownEvent(Stats.DEFENCE, 1))),
                    new WithChanceEvent(0f, List.of(new PlayerBoostShowdownEvent(Stats.SPECIAL_ATTACK, 1))),
                    new MessageRaidEvent("script.acting"), new AnnounceRaidEvent("script.all"),
                    new UseMoveShowdownEvent("Dragon_Rage"));
            // Two triggers: the turn-2 list, and a turn-60 list that removes the shield and resets
            // boss and player stages.
            RaidInstance r = new RaidInstance(boss, new RaidBoss(4, 6, 1000f), 6000,
                    new RaidTrigger(RaidTriggerType.TURN, 2, turn2),
                    new RaidTrigger(RaidTriggerType.TURN, 60, List.of(new ShieldRemoveShowdownEvent(),
                            new ResetBossShowdownEvent(), new ResetPlayerShowdownEvent())));
            class_3222 a = player(g, "Ash", tank()), b = player(g, "Brock", tank());
            // Brock stands 20 blocks off, so the boss targets Ash's Pokémon.
            b.method_5814(0.5, 0, -20); // the boss keeps to Ash's Pokémon, the nearest
            RaidTest.join(g, a, boss);
            RaidTest.join(g, b, boss);
            // turn 2, run by the driver (Ash) while both are in the grace period
            assertTrue(RaidTest.until(g, 40, () -> told(b).contains("script.all")));
            // Boss stages: Speed +1 at index 4 and Defence -1 at index 1.
            int[] bs = ArenaManager.groupOf(r).boss.stages;
            assertEquals(1, bs[4]);
            assertEquals(-1, bs[1]);
            for (class_3222 p : List.of(a, b)) {
                // Attack +2, Defence +1 from the sure chance event, and Speed -1; Special Attack
                // stays 0.
                assertArrayEquals(new int[]{2, 1, 0, 0, -1}, stages(p), p.method_5477().getString());
                List<String> told = told(p);
                assertTrue(told.containsAll(List.of("gardabex.weather.rain", "gardabex.terrain.electric",
                        "gardabex.msg.raid_escudo_on", "script.all")), told.toString());
            }
            // a raid event runs once, for the player whose turn set it off
            assertTrue(told(a).contains("script.acting"));
            // Message events reach only the player whose turn fired them; announcements reach
            // everyone.
            assertFalse(told(b).contains("script.acting"));
            // the boss used its Dragon Rage (40) on the nearest of them
            RaidTest.until(g, 30, () -> lost(a) + lost(b) >= 40);
            // Exactly 40: one Dragon Rage, taken by one of them.
            assertEquals(40, lost(a) + lost(b));

            // the shield divides a hit by 1.5; turn 60 drops it and clears the drops, not the boosts (shots get dodged: time for many)
            send(a, new Net.ToggleLock());
            float before = r.getCurrentHealth();
            assertTrue(RaidTest.until(g, 1000, () -> r.getCurrentHealth() < before, a));
            // 40 / 1.5 = 26.67, kept as 26.
            assertEquals(26f, before - r.getCurrentHealth());
            assertTrue(RaidTest.until(g, 1200, () -> told(b).contains("gardabex.msg.raid_escudo_off")));
            assertTrue(told(a).contains("gardabex.msg.raid_escudo_off"));
            // Turn 60 undoes the boss's Defence drop but keeps its Speed boost.
            assertEquals(0, bs[1]);
            assertEquals(1, bs[4]);
            // Brock's Speed drop is cleared, and his Attack and Defence boosts stay.
            assertArrayEquals(new int[]{2, 1, 0, 0, 0}, stages(b));
            float mid = r.getCurrentHealth();
            assertTrue(RaidTest.until(g, 1000, () -> r.getCurrentHealth() < mid, a));
            // Without the shield the full 40 lands.
            assertEquals(40f, mid - r.getCurrentHealth());

            // with the group gone the raid mod's own battle runs the same scripts unchanged
            g.leave(a);
            g.leave(b);
            class_3222 c = player(g, "Cleo", tank());
            // The player is added to the raid directly, with no arena group behind it.
            r.addPlayer(c);
            PokemonBattle pb = new PokemonBattle(new BattleFormat(BattleType.SINGLES), List.of(actor(c), new PokemonBattleActor(boss)));
            // Runs the turn-2 trigger through the supplier that returns 2.
            r.runScripts(RaidTriggerType.TURN, pb, () -> 2);
            assertEquals(List.of("script.acting", "script.all"), told(c));
            // Messages are not among the actions, and the chance-0 boost is left out. The sure
            // chance event's boost appears after the shield, in list order.
            assertEquals(List.of(">boost boss spe 1", ">boost boss def -1", ">boost players atk 2", ">boost players spe -1",
                    ">weather raindance", ">terrain electricterrain", ">shield on", ">boost players def 1", ">bossmove Dragon_Rage"),
                    pb.showdownActions);
            g.leave(c);
        } finally {
            // Restores 160 even when an assertion fails, so later tests see that value.
            Cfg.raidTurnTicks = 160;
        }
    }
}
