package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.necro.raid.dens.common.raids.*;
import com.necro.raid.dens.common.raids.helpers.RaidJoinHelper;
import com.necro.raid.dens.common.raids.scripts.RaidTriggerType;
import com.necro.raid.dens.common.raids.scripts.triggers.RaidTrigger;
import com.necro.raid.dens.common.showdown.events.*;
import com.necro.raid.dens.common.util.*;
import dev.gardabex.Cfg;
import dev.gardabex.net.Net;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Raid battles with the raid mod installed: groups, deny reasons, the shared bar, the driver and the raid's end. */
class RaidTest {
    @BeforeAll
    static void installRaidMod() { System.setProperty("standin.mods", "cobblemonraiddens"); }

    static Pokemon fighter(String name, int level) {
        return mon(species(name, "dragon", false, 80, 60, 60, 60, 60, 60), level, "dragonrage:dragon:S:0:40");
    }

    /** A raid boss standing at (x, 10) with a raid of that lobby size, party size, bar and clock. */
    static RaidInstance raid(Game g, double x, int maxPlayers, int partySize, float bar, int ticks, RaidTrigger... scripts) {
        PokemonEntity boss = wild(g, mon(species("golem", "normal", false, 80, 60, 80, 60, 80, 40), 20, "tackle:normal:P:40:99"), x, 10);
        return new RaidInstance(boss, new RaidBoss(maxPlayers, partySize, bar), ticks, scripts);
    }

    /** The player starts Cobblemon's battle against the boss; its arena session, if one started. */
    static ArenaSession join(Game g, class_3222 p, PokemonEntity boss) {
        battle(false, actor(p), new PokemonBattleActor(boss));
        g.tick(1);
        return ArenaManager.get(p.method_5667());
    }

    /** Ticks until the condition holds (false if it never did), the attackers using move 1 whenever they can. */
    static boolean until(Game g, int max, BooleanSupplier done, class_3222... attackers) {
        for (int t = 0; t < max; t++) {
            if (done.getAsBoolean()) return true;
            for (class_3222 p : attackers) send(p, new Net.UseMove(0));
            g.tick(1);
        }
        return done.getAsBoolean();
    }

    static int shown(RaidInstance r) { return r.boss.getPokemon().getCurrentHealth(); }

    @Test
    void twoPlayersWinARaidOnItsSharedBar() {
        Game g = start();
        Cfg.raidDamageMult = 2.5;
        Cfg.raidTurnTicks = 20;
        try {
            RaidInstance r = raid(g, 0.5, 4, 6, 401f, 6000,
                    new RaidTrigger(RaidTriggerType.JOIN, 2, List.of(new MessageRaidEvent("script.second"))),
                    new RaidTrigger(RaidTriggerType.TURN, 3, List.of(new AnnounceRaidEvent("script.turn3"))));
            PokemonEntity boss = r.boss;
            class_3222 a = player(g, "Ash", fighter("dratini", 50));
            class_3222 b = player(g, "Brock", fighter("dratini", 50));
            assertEquals(RaidState.NOT_STARTED, r.getRaidState());
            assertNotNull(join(g, a, boss));
            assertEquals(RaidState.IN_PROGRESS, r.getRaidState());
            assertNotNull(join(g, b, boss));
            assertEquals(List.of(a, b), r.getPlayers());
            // the one already in is told who joined; the JOIN trigger ran with the count of 2, for Brock
            assertTrue(told(a).contains("gardabex.msg.raid_entrou"));
            assertFalse(told(b).contains("gardabex.msg.raid_entrou"));
            assertTrue(told(b).contains("script.second"));
            assertFalse(told(a).contains("script.second"));
            // turn 3 comes 2 x raidTurnTicks after the first, once for the group
            assertTrue(until(g, 60, () -> told(a).contains("script.turn3")));
            assertEquals(1, Collections.frequency(told(b), "script.turn3"));

            // Ash's hits go to the shared bar (40 x raidDamageMult) and both see the boss's HP mirror it
            send(a, new Net.ToggleLock());
            for (int hit = 1; hit <= 4; hit++) {
                float before = r.getCurrentHealth();
                assertTrue(until(g, 1000, () -> r.getCurrentHealth() < before, a), "hit " + hit);
                assertEquals(100f, before - r.getCurrentHealth());
                int want = (int) Math.ceil(boss.getPokemon().getMaxHealth() * r.getCurrentHealth() / 401f);
                assertEquals(want, shown(r));
                g.tick(1);
                assertEquals(want, hud(b).foeHp());
            }
            // a bar at 1 of 401 still shows a live boss
            assertEquals(1, shown(r));
            assertNotNull(ArenaManager.get(a.method_5667()));
            assertTrue(until(g, 1000, () -> r.getCurrentHealth() <= 0f, a));
            assertTrue(until(g, 5, () -> told(b).contains("gardabex.msg.raid_chefe_caiu")));
            assertTrue(told(a).contains("gardabex.msg.raid_chefe_caiu"));
            assertNotNull(ArenaManager.get(b.method_5667()));
            assertTrue(until(g, 40, () -> ArenaManager.get(a.method_5667()) == null && ArenaManager.get(b.method_5667()) == null));
            assertEquals(RaidState.SUCCESS, r.getRaidState());
            assertTrue(told(a).contains("gardabex.msg.raid_vencida"));
            assertTrue(told(b).contains("gardabex.msg.raid_vencida"));
            // a finished raid takes nobody
            class_3222 late = player(g, "Late", fighter("dratini", 50));
            assertNull(join(g, late, boss));
            assertTrue(told(late).contains("message.cobblemonraiddens.raid.has_fainted"));
            g.leave(a);
            g.leave(b);
            g.leave(late);
        } finally {
            Cfg.raidDamageMult = 1.0;
            Cfg.raidTurnTicks = 160;
        }
    }

    @Test
    void aRaidIsLostWhenItsClockRunsOut() {
        Game g = start();
        RaidInstance r = raid(g, 20.5, 4, 6, 500f, 600);
        PokemonEntity boss = r.boss;
        class_3222 c = player(g, "Cynthia", fighter("dratini", 60));
        class_3222 a = player(g, "Misty", fighter("dratini", 60));
        // Gary's only Pokémon is weak and stands nearest the boss
        class_3222 b = player(g, "Gary", rattata(2));
        c.method_5814(20.5, 0, 0.5);
        a.method_5814(20.5, 0, 0.5);
        b.method_5814(20.5, 0, 5);
        assertNotNull(join(g, c, boss));
        assertNotNull(join(g, a, boss));
        assertNotNull(join(g, b, boss));
        // the driver leaves an unfinished raid: the raid mod is told, the boss stays held
        g.leave(c);
        assertEquals(List.of(a, b), r.getPlayers());
        assertFalse(r.hasFailed(c));
        assertTrue(boss.method_5987());
        // Misty's session now drives the boss; Gary's fainted Pokémon is handled by his own session
        assertTrue(until(g, 600, () -> ArenaManager.get(b.method_5667()) == null));
        assertTrue(told(b).contains("gardabex.msg.todos_os_seus_pokemon"));
        assertNotNull(ArenaManager.get(a.method_5667()));
        assertTrue(r.hasFailed(b));
        assertEquals(List.of(a), r.getPlayers());
        // out of lives: no way back in
        assertNull(join(g, b, boss));
        assertTrue(told(b).contains("message.cobblemonraiddens.raid.has_fainted"));

        assertTrue(until(g, 600, () -> ArenaManager.get(a.method_5667()) == null));
        assertEquals(RaidState.FAILED, r.getRaidState());
        assertTrue(told(a).contains("gardabex.msg.raid_encerrada"));
        assertFalse(told(a).contains("gardabex.msg.raid_vencida"));
        // released by the last one with its AI back, as it had one
        assertFalse(boss.method_5987());
        g.leave(a);
        g.leave(b);
    }

    @Test
    void joinsAreRefusedForTheRaidModsReasonsAndPartiesTrimmed() {
        Game g = start();
        RaidInstance r = raid(g, -20.5, 2, 2, 500f, 6000);
        r.boss.method_5977(true); // a boss without AI
        RaidUtils.BLACKLISTED_POKEMON.add("ditto");
        RaidUtils.BLACKLISTED_ABILITIES.add("moody");
        try {
            Pokemon fainted = fighter("bagon", 50), lead = fighter("axew", 50), ok = fighter("gible", 50), late = fighter("deino", 50);
            fainted.setCurrentHealth(0);
            Pokemon moody = new Pokemon(species("smeargle", "normal", false), 50, new Ability("moody"));
            class_3222 a = player(g, "Dawn", fainted, mon(species("ditto", "normal", false), 50), moody, ok, lead, late);
            a.method_5814(-20.5, 0, 0.5);
            // Cobblemon lists the chosen lead first: it leads, then the eligible ones in party order, up to the raid's size
            battle(false, new PlayerBattleActor(a, List.of(new BattlePokemon(lead))), new PokemonBattleActor(r.boss));
            g.tick(2);
            assertEquals(List.of("axew", "gible"), hud(a).party());

            // another entity claiming the same raid is not this group's boss
            class_3222 d = player(g, "Dan", fighter("dratini", 50));
            PokemonEntity other = wild(g, mon(species("golem", "normal", false), 20, "tackle:normal:P:40:35"), -24.5, 10);
            other.crd_setRaid(r);
            assertNull(join(g, d, other));
            assertTrue(told(d).contains("gardabex.msg.raid_indisponivel"));

            // in the raid dimension only the lobby's participants may join
            class_3222 b = player(g, "Barry", fighter("dratini", 50));
            RaidDimension dim = new RaidDimension();
            b.method_48105(dim, 0.5, 0, 0.5, Set.of(), 0, 0);
            assertNull(join(g, b, r.boss));
            assertTrue(told(b).contains("message.cobblemonraiddens.raid.not_participating"));
            RaidJoinHelper.addParticipant(b);
            assertNotNull(join(g, b, r.boss));

            // the lobby is full
            assertNull(join(g, d, r.boss));
            assertTrue(told(d).contains("message.cobblemonraiddens.raid.lobby_is_full"));
            assertEquals(List.of(a, b), r.getPlayers());
            g.leave(a);
            g.leave(b);
            g.leave(d);
            // the last one out released it with its AI off again
            assertTrue(r.boss.method_5987());
        } finally {
            RaidUtils.BLACKLISTED_POKEMON.clear();
            RaidUtils.BLACKLISTED_ABILITIES.clear();
        }
    }

    @Test
    void onlyRaidBossesBecomeRaidsAndTheSwitchKeepsThemOut() {
        Game g = start();
        RaidInstance r = raid(g, 40.5, 4, 6, 500f, 6000);
        class_3222 p = player(g, "Iris", fighter("dratini", 50));
        p.method_5814(40.5, 0, 0.5);
        Cfg.raidsInArena = false;
        try {
            var evt = battle(false, actor(p), new PokemonBattleActor(r.boss));
            g.tick(1);
            assertFalse(evt.isCanceled());
            assertNull(ArenaManager.get(p.method_5667()));
            assertEquals(RaidState.NOT_STARTED, r.getRaidState());
        } finally {
            Cfg.raidsInArena = true;
        }
        // a plain wild Pokémon with the raid mod linked is a wild battle
        ArenaSession s = join(g, p, wild(g, rattata(5), 44.5, 10));
        assertNotNull(s);
        assertTrue(r.getPlayers().isEmpty());
        g.leave(p);
    }
}
