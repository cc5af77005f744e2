/*
 * Runs wild battles from Cobblemon's pre-start event through to their end. The mod cancels the
 * event and opens its own arena session a tick later. The tests then advance the shared game and
 * check party entities, messages told to the player, XP and EVs, damage and interaction callbacks,
 * and HUD packets. Each test makes its own players with farPlayer, because the game and its
 * session registry are shared by every test. Sessions are looked up by player UUID through
 * ArenaManager.
 */
package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import dev.gardabex.Cfg;
import dev.gardabex.net.Net;
import java.util.List;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.*;
import org.junit.jupiter.api.Test;
import standin.Connection;
import standin.Game;

/** A wild battle from Cobblemon's start event to its end: start, victory, loss, other ends, protection, HUD. */
class WildBattleTest {
    /**
     * The game is created once when the class loads, so players, sessions and the toggle state
     * carry over from one test to the next.
     */
    static final Game g = start();

    /**
     * Spawns the wild Pokémon through wild, passing the player's method_23317 value and 8.
     */
    static PokemonEntity foeOf(class_3222 p, Pokemon m) { return wild(g, m, p.method_23317(), 8); }

    /**
     * Takes the newest message, so the player needs at least one message or the list lookup
     * throws.
     */
    static String last(class_3222 p) { return p.messages.get(p.messages.size() - 1).text().getString(); }

    /**
     * A player counts as over both before a session is registered and after it ends.
     */
    static boolean over(class_3222 p) { return ArenaManager.get(p.method_5667()) == null; }

    @Test
    void battleStartIsTakenIntoTheArena() throws Exception {
        Pokemon first = pikachu(20), chosen = rattata(20);
        class_3222 p = farPlayer(g, first, chosen);
        PokemonEntity w = foeOf(p, rattata(5));
        // The actor lists chosen ahead of first, so chosen becomes the lead even though first
        // holds the first party slot.
        var evt = battle(false, new PlayerBattleActor(p, List.of(new BattlePokemon(chosen), new BattlePokemon(first))),
                new PokemonBattleActor(w));
        // Cancelling the event and registering the session happen on different ticks, so right
        // after the post the player has no session yet.
        assertTrue(evt.isCanceled() && over(p));                // it starts on the server's next tick
        g.tick(1);
        assertNull(first.getEntity());                          // the chosen lead, 2 blocks ahead, kicked back
        var lead = chosen.getEntity().method_19538();
        assertTrue(lead.field_1352 == p.method_23317() && lead.field_1350 > 1.5 && lead.field_1350 < 2.5, lead.toString());
        assertEquals(List.of("gardabex.msg.preparar_z_x_c"), told(p));
        assertTrue(p.isInvulnerable());
        // Counted from the start tick: 1 + 20 + (graceTicks - 22) = graceTicks - 1 ticks, so the
        // next checks still fall inside the grace period.
        g.tick(20);                                             // apart, then both hold while the grace lasts
        double gap = chosen.getEntity().method_5739(w);
        assertTrue(gap > 9, "" + gap);
        send(p, new Net.UseMove(0));
        g.tick(Cfg.graceTicks - 22);
        assertEquals(gap, chosen.getEntity().method_5739(w), 1e-6);
        // The move request sent during the grace period is not carried out, so slot 0 still reads
        // 35 PP.
        assertEquals(35, chosen.getMoveSet().get(0).getCurrentPp());
        // Two more ticks give graceTicks + 1, which is past the grace period, so the second
        // message appears.
        g.tick(2);
        assertEquals("gardabex.msg.ja", told(p).get(1));

        // A wild Pokémon already in a session is refused to a second player, who gets no session.
        class_3222 q = farPlayer(g, pikachu(20));               // the same wild Pokémon for someone else
        battle(false, actor(q), new PokemonBattleActor(w));
        g.tick(1);
        assertTrue(over(q));
        assertEquals(List.of("gardabex.msg.esse_pokemon_ja_esta"), told(q));

        Pokemon fainted = rattata(20), lead2 = rattata(20), ally = pikachu(20);
        fainted.setCurrentHealth(0);                            // a fainted choice leads not; in doubles the next one
        class_3222 d = farPlayer(g, fainted, lead2, ally);      // stands 2.5 blocks right of the lead
        // With the doubles flag set, the fainted first slot is skipped and lead2 becomes the
        // player's combatant.
        assertSame(lead2, wildBattle(g, d, foeOf(d, rattata(5)), true).ownCombatant().pokemon);
        // The ally stands at 2.5 on one axis and 2.5 ahead of the player on the other, matching
        // the lead's distance.
        assertEquals(new class_243(d.method_23317() - 2.5, 0, 2.5).toString(), ally.getEntity().method_19538().toString());

        class_3222 n = farPlayer(g, fainted);
        // A party with only fainted Pokémon gives a null session and a message to the player.
        assertNull(wildBattle(g, n, foeOf(n, rattata(5)), false));
        assertEquals(List.of("gardabex.msg.nenhum_pokemon_apto_para"), told(n));

        // Toggling twice puts the setting back, because the other tests share this game.
        class_2168 op = new class_2168(n, 2);                   // toggled off, battles pass through
        g.command(op, "gardabex toggle");
        class_3222 o = farPlayer(g, pikachu(20));
        var passed = battle(false, actor(o), new PokemonBattleActor(foeOf(o, rattata(5))));
        g.tick(1);
        g.command(op, "gardabex toggle");
        // While toggled off, the event stays uncancelled and no session is registered.
        assertFalse(passed.isCanceled() || !over(o));
    }

    @Test
    void victoryPaysXpAndEvsToEveryStandingFieldedPokemon() {
        Pokemon lead = pikachu(50), ally = pikachu(50), bench = pikachu(50);
        class_3222 p = farPlayer(g, lead, ally, bench);
        PokemonEntity foe = foeOf(p, rattata(3));
        wildBattle(g, p, foe, true);
        int xp = lead.getExperience();
        assertTrue(fight(g, p, 1));
        // 100 base XP x level 3 / (5 x 2 winners) = 30 each, and the whole EV yield each
        assertEquals("gardabex.msg.voce_venceu" + "gardabex.msg.xp_each 30", last(p));
        // The bench Pokémon never took the field, so its experience stays unchanged.
        assertEquals(List.of(xp + 30, xp + 30, xp), List.of(lead.getExperience(), ally.getExperience(), bench.getExperience()));
        assertEquals(List.of(1, 1, 0), List.of(lead.getEvs().get(Stats.SPEED), ally.getEvs().get(Stats.SPEED), bench.getEvs().get(Stats.SPEED)));
        // Winning clears the HUD and the player's invulnerability, and also clears method_5987 on
        // the lead.
        assertFalse(hud(p).active() || p.isInvulnerable() || lead.getEntity().method_5987());
        g.tick(50);                                             // the fainted foe goes after its animation
        assertTrue(foe.method_31481());
    }

    @Test
    void lossFaintsThroughTheHealthyPartyAndReleasesTheFoe() {
        Pokemon a = rattata(2), b = rattata(2), c = rattata(2);
        // b has fainted before the battle, so the switch-in after a faints has to skip it.
        b.setCurrentHealth(0);
        class_3222 p = farPlayer(g, a, b, c);
        PokemonEntity foe = foeOf(p, pikachu(60)), first;
        var despawner = foe.getDespawner();
        wildBattle(g, p, foe, false);
        assertTrue(foe.method_5987() && despawner != foe.getDespawner()); // no AI and no despawning mid-fight
        first = a.getEntity();
        // Waits up to 1500 ticks for the strong foe to knock out a.
        assertTrue(until(g, 1500, a::isFainted));
        assertTrue(first.method_31481() && b.getEntity() == null); // recalled; c takes its place, b is skipped
        // c is sent out within one block of where a's entity stood.
        assertEquals(0, c.getEntity().method_19538().method_1022(first.method_19538()), 1);
        assertTrue(until(g, 400, () -> over(p)));              // after its switch-in i-frames
        assertTrue(told(p).contains("gardabex.msg.esquivou"));
        assertEquals("gardabex.msg.todos_os_seus_pokemon", last(p));
        assertFalse(foe.method_5987() || p.isInvulnerable() || hud(p).active() || !foe.method_5805());
        // The loss restores the foe's original despawner instance.
        assertSame(despawner, foe.getDespawner());
    }

    @Test
    void deathWorldChangeAndDisconnectEndTheSession() {
        class_3222[] ps = {farPlayer(g, pikachu(20)), farPlayer(g, pikachu(20)), farPlayer(g, pikachu(20))};
        PokemonEntity[] foes = new PokemonEntity[3];
        // All three players are in sessions before each one leaves in a different way: death, a
        // world change and a disconnect.
        for (int i = 0; i < 3; i++) wildBattle(g, ps[i], foes[i] = foeOf(ps[i], rattata(5)), false);
        g.tick(5);
        ps[0].setHealth(0);
        ps[1].method_48105(new class_3218(), 0, 0, 0, java.util.Set.of(), 0, 0);
        g.leave(ps[2]);
        g.tick(1);
        for (int i = 0; i < 3; i++) assertFalse(!over(ps[i]) || ps[i].isInvulnerable() || foes[i].method_5987());
        // The player who disconnected gets no end message, so its last message stays the earlier
        // empty text.
        assertEquals(List.of("gardabex.msg.batalha_encerrada", "gardabex.msg.batalha_encerrada", ""),
                List.of(last(ps[0]), last(ps[1]), last(ps[2])));
    }

    @Test
    void arenaEntitiesAreProtectedFromOutsiders() {
        Pokemon mine = pikachu(20);
        class_3222 p = farPlayer(g, mine), other = farPlayer(g, pikachu(20));
        PokemonEntity foe = foeOf(p, rattata(5)), stray = foeOf(other, rattata(5));
        wildBattle(g, p, foe, false);
        var hurt = ServerLivingEntityEvents.ALLOW_DAMAGE.invoker();
        var hit = AttackEntityCallback.EVENT.invoker();
        // Ordinary damage is blocked for both the arena foe and the player taking part.
        assertFalse(hurt.allowDamage(foe, new class_1282(), 4) || hurt.allowDamage(p, new class_1282(), 4));
        // A source built from class_8103.field_42242 still gets through, and a foe outside any
        // arena takes damage as usual.
        assertTrue(hurt.allowDamage(foe, new class_1282(class_8103.field_42242), 4) && hurt.allowDamage(stray, new class_1282(), 4));
        // An outsider attacking or using an arena entity gets field_5814, while the fighter's own
        // hit and a hit on the stray foe get field_5811.
        assertEquals(List.of(class_1269.field_5814, class_1269.field_5814, class_1269.field_5811, class_1269.field_5811), List.of(
                hit.interact(other, g.server.world, class_1268.field_5808, foe, null),
                UseEntityCallback.EVENT.invoker().interact(other, g.server.world, class_1268.field_5808, mine.getEntity(), null),
                hit.interact(p, g.server.world, class_1268.field_5808, foe, null),
                hit.interact(other, g.server.world, class_1268.field_5808, stray, null)));
        // Ending the session directly removes the protection at once.
        ArenaManager.get(p.method_5667()).end(false, class_2561.method_43473());
        assertTrue(hurt.allowDamage(foe, new class_1282(), 4));
    }

    @Test
    void hudReachesTheClientEveryTickUntilTheEnd() {
        Pokemon lead = pikachu(20), bench = rattata(20);
        // With the bench at half health, the party percentages come out as 100 and 50.
        bench.setCurrentHealth(bench.getMaxHealth() / 2);
        class_3222 p = farPlayer(g, lead, bench);
        PokemonEntity foe = foeOf(p, rattata(5));
        wildBattle(g, p, foe, false);
        // Counts the HUD packets already received, so the next check sees exactly one more per
        // tick.
        int n = Connection.of(p).received(Net.Hud.class).size();
        // The lock request is why h.locked() reads true below.
        send(p, new Net.ToggleLock());
        g.tick(10);
        assertEquals(n + 10, Connection.of(p).received(Net.Hud.class).size());
        Net.Hud h = hud(p);
        assertEquals(List.of(true, true, "pikachu", lead.getCurrentHealth(), lead.getMaxHealth(), "rattata",
                foe.getPokemon().getCurrentHealth(), "cobblemon.move.growl", List.of(15, 30, 40, 20), List.of(100, 50),
                lead.getEntity().method_5628(), foe.method_5628(), (int) foe.method_5739(lead.getEntity())),
                List.of(h.active(), h.locked(), h.ownName(), h.ownHp(), h.ownMax(), h.foeName(), h.foeHp(), h.moves().get(2),
                        h.pp(), h.partyHpPct(), h.ownEntityId(), h.foeEntityId(), h.foeDist()));
        assertEquals(0, h.foeBearing(), 5);                     // straight ahead of the camera
        ArenaManager.get(p.method_5667()).end(false, class_2561.method_43473());
        // A few ticks after the end, the latest HUD packet received equals the inactive one.
        g.tick(3);
        assertEquals(Net.Hud.inactive(), hud(p));
    }
}
