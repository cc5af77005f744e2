/*
 * Checks that trainer battles taken over by the arena bind a nearby RCT trainer mob, report the
 * win or loss to it and free it again, and that the /gardabex rct commands report RCT's data
 * state, trainer counts, dimension rules and Trainer Card rule while honouring its spawn limits.
 * All tests share one Game started after the mod property is set, so each test places its players
 * at its own far-apart x (1000, 2000, 3000, 4000, 5000, 6000) to keep trainers from one test out
 * of another's reach. RCT config and trainer-manager flags changed by a test are put back before
 * it ends.
 */
package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.battles.actor.TrainerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctmod.api.RCTMod;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import com.gitlab.srcmc.rctmod.world.items.TrainerCard;
import dev.gardabex.Cfg;
import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Trainer battles synced with the RCT mod (its stand-in installed), and the /gardabex rct commands. */
class RctBridgeTest {
    /**
     * Shared by every test in the class, so world state such as spawned trainers and their
     * positions carries over between tests.
     */
    static Game g;
    /**
     * Singleton whose server config and trainer manager the tests change in place; every change is
     * undone so later tests see the defaults again.
     */
    static final RCTMod rct = RCTMod.getInstance();

    @BeforeAll
    static void up() {
        // Must be set before start(), so the game comes up with the RCT mod present.
        System.setProperty("standin.mods", "rctmod");
        g = start();
    }

    /**
     * The mob is added to the world, not just created, so the bridge can find it by distance when
     * a battle starts.
     */
    static TrainerMob mob(String name, double x, double z) {
        TrainerMob m = new TrainerMob(g.server.world, name);
        m.method_5814(x, 0, z);
        g.server.world.method_8649(m);
        return m;
    }

    static class_3222 at(String name, double x, Pokemon... party) {
        class_3222 p = player(g, name, party);
        p.method_5814(x, 0, 0);
        return p;
    }

    /**
     * Fails at once if the arena did not open a session, since every later check on binding
     * depends on one.
     */
    static void trainerBattle(class_3222 p, String name, Pokemon... team) {
        List<BattlePokemon> l = new java.util.ArrayList<>();
        for (Pokemon m : team) l.add(new BattlePokemon(m));
        battle(false, actor(p), new TrainerBattleActor(name, l));
        g.tick(1);
        assertNotNull(ArenaManager.get(p.method_5667()));
    }

    /**
     * True while RCT's trainer manager holds a battle for the player's UUID, which is how binding
     * and unbinding are observed.
     */
    static boolean registered(class_3222 p) { return rct.getTrainerManager().getBattle(p.method_5667()).isPresent(); }

    /**
     * Level 100 with a strong special move, so fight() with move 0 wins quickly.
     */
    static Pokemon ace() {
        return mon(species("mew", "psychic", false, 100, 100, 100, 150, 100, 100), 100, "shockwave:electric:S:60:40");
    }

    @Test
    void theNamedFreeTrainerNearbyIsBoundAndGetsTheWin() {
        class_3222 p = at("Ethan", 1000, ace());
        // The busy Hilda at 3 blocks already has an opponent and Joey at 5 has the wrong name, so
        // the free Hilda at 30 is bound and the one at 45 is left alone.
        TrainerMob busy = mob("Hilda", 1003, 0), other = mob("Youngster Joey", 1005, 0),
                hilda = mob("Hilda", 1030, 0), far = mob("Hilda", 1045, 0);
        busy.setOpponent(g.join("Someone"));
        trainerBattle(p, "Hilda", rattata(3));
        assertTrue(hilda.isInBattle());
        assertTrue(registered(p));
        assertFalse(other.isInBattle() || far.isInBattle());

        assertTrue(fight(g, p, 0));
        assertFalse(registered(p));
        assertFalse(hilda.isInBattle());
        // The results map records true for the player's UUID only after the arena win is reported
        // to the trainer.
        assertEquals(true, hilda.results.get(p.method_5667()));
    }

    @Test
    void lossAndAbortReachRctAndSyncOffBindsNothing() {
        // without a name match the nearest free one is taken; it gets the loss
        class_3222 p = at("Lyra", 2000, rattata(2));
        TrainerMob near = mob("Clair", 2008, 0), farther = mob("Lance", 2020, 0);
        // No mob is named Pryce, so the nearest free trainer, Clair at 8 blocks, is bound instead
        // of Lance at 20.
        trainerBattle(p, "Pryce", mon(species("dragonite", "dragon,flying", false, 91, 134, 95, 100, 100, 80), 80,
                "dragonpulse:dragon:S:85:10"));
        assertTrue(near.isInBattle() && !farther.isInBattle() && registered(p));
        // A level 2 Rattata against a level 80 Dragonite loses; ticks up to 4000 until the session
        // closes, then the last message must be the all-fainted key.
        for (int i = 0; i < 4000 && ArenaManager.get(p.method_5667()) != null; i++) g.tick(1);
        assertEquals("gardabex.msg.todos_os_seus_pokemon", p.messages.get(p.messages.size() - 1).text().getString());
        assertFalse(registered(p));
        assertFalse(near.isInBattle());
        assertEquals(false, near.results.get(p.method_5667()));

        // leaving mid-battle aborts: the battle is dropped and the trainer unbound
        class_3222 q = at("Kris", 3000, ace());
        TrainerMob whitney = mob("Whitney", 3010, 0);
        trainerBattle(q, "Whitney", rattata(3));
        assertTrue(whitney.isInBattle() && registered(q));
        g.leave(q);
        assertFalse(whitney.isInBattle() || registered(q));
        // An empty results map shows an abort reports neither a win nor a loss.
        assertTrue(whitney.results.isEmpty());

        // rctSync off: the arena battle runs and no trainer is bound
        Cfg.rctSync = false;
        // Restored in finally because Cfg is static and shared with every other test.
        try {
            class_3222 r = at("Bugsy", 4000, ace());
            TrainerMob bugsy = mob("Bugsy", 4010, 0);
            trainerBattle(r, "Bugsy", rattata(3));
            assertFalse(bugsy.isInBattle() || registered(r));
            g.leave(r);
        } finally {
            Cfg.rctSync = true;
        }
    }

    /**
     * Runs the status command as a permission-level-2 source; it must return 1 and the feedback
     * lines are returned as plain strings.
     */
    static List<String> rctLines(class_3222 p) throws Exception {
        class_2168 op = new class_2168(p, 2);
        assertEquals(1, g.command(op, "gardabex rct"));
        return op.feedback.stream().map(class_2561::getString).toList();
    }

    /**
     * The command's return code must be 1 exactly when the first feedback key ends in _ok,
     * otherwise 0.
     */
    static String spawn(class_3222 p) throws Exception {
        class_2168 op = new class_2168(p, 2);
        int r = g.command(op, "gardabex rct spawn");
        String key = op.feedback.get(0).getString();
        assertEquals(key.endsWith("_ok") ? 1 : 0, r);
        return key;
    }

    @Test
    void rctCommandsDiagnoseAndSpawnWithinTheLimits() throws Exception {
        var cfg = rct.getServerConfig();
        Pokemon down = rattata(5);
        down.setCurrentHealth(0);
        // The fainted Rattata makes the party two strong but only Pikachu counts as fit, so the
        // first line expects level 30 and 1 fit Pokémon.
        class_3222 p = at("Admin", 5000, pikachu(30), down);
        assertEquals(List.of("RCT: dados §aok§r | nível do time: 30 | Pokémon aptos: 1",
                "Treinadores seus: 0/3 | no servidor: 0/20",
                "Dimensão minecraft:overworld: §apermitida",
                "Trainer Card: não exigido"), rctLines(p));

        assertEquals("gardabex.msg.rct_spawn_ok", spawn(p));
        // One successful spawn moves both counters from 0 to 1.
        assertEquals("Treinadores seus: 1/3 | no servidor: 1/20", rctLines(p).get(1));

        // With both limits at 1, the single spawned trainer fills them, so spawning fails and
        // warning lines appear at indexes 4 and 5.
        cfg.maxTrainersPerPlayer = 1;
        cfg.maxTrainersTotal = 1;
        try {
            assertEquals("gardabex.msg.rct_spawn_fail", spawn(p));
            List<String> l = rctLines(p);
            assertEquals("Treinadores seus: 1/1 | no servidor: 1/1", l.get(1));
            assertTrue(l.get(4).startsWith("§cVocê já está no limite") && l.get(5).startsWith("§cLimite total"));
        } finally {
            cfg.maxTrainersPerPlayer = 3;
            cfg.maxTrainersTotal = 20;
        }

        cfg.spawningRequiresTrainerCard = true;
        try {
            assertEquals("Trainer Card: §cEXIGIDO e você NÃO tem no inventário", rctLines(p).get(3));
            p.method_31548().stacks.set(3, new class_1799(new TrainerCard(), 1));
            assertEquals("Trainer Card: §aexigido e você tem", rctLines(p).get(3));
        } finally {
            cfg.spawningRequiresTrainerCard = false;
        }

        cfg.dimensionBlacklist.add("minecraft:overworld");
        assertEquals("Dimensão minecraft:overworld: §cna blacklist do RCT", rctLines(p).get(2));
        cfg.dimensionBlacklist.clear();
        cfg.dimensionWhitelist.add("minecraft:the_nether");
        assertEquals("Dimensão minecraft:overworld: §cfora da whitelist do RCT", rctLines(p).get(2));
        cfg.dimensionWhitelist.clear();

        var tm = rct.getTrainerManager();
        tm.loading = true;
        assertTrue(rctLines(p).get(0).startsWith("RCT: dados §e(carregando)§r"));
        tm.reloadRequired = true;
        // loading is still true here, so the reload-pending text must take precedence when both
        // flags are set.
        assertTrue(rctLines(p).get(0).startsWith("RCT: dados §c(recarga pendente)§r"));
        tm.loading = tm.reloadRequired = false;

        // no Pokémon: level 0 and a warning
        class_3222 empty = at("Nobody", 6000);
        // A party with no Pokémon yields level 0, 0 fit, and a warning line at index 4.
        List<String> l = rctLines(empty);
        assertEquals("RCT: dados §aok§r | nível do time: 0 | Pokémon aptos: 0", l.get(0));
        assertTrue(l.get(4).startsWith("§cSem Pokémon no time"));

        // A console source with no player entity at permission 4: spawn returns 0 and sends no
        // feedback at all.
        class_2168 console = new class_2168(null, 4);
        assertEquals(0, g.command(console, "gardabex rct spawn"));
        assertTrue(console.feedback.isEmpty());
    }
}
