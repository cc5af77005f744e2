package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.pokemon.Pokemon;
import dev.gardabex.Cfg;
import dev.gardabex.net.Net;
import java.util.List;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Using moves: PP, cooldowns, Struggle, the damage formula and its messages, statuses, stages, projectiles. */
class DamageRulesTest {
    static final Game g = start();
    class_3222 p;
    Pokemon own, foe;
    List<String> saw;

    /** A wild battle, past its grace period. */
    void arena(Pokemon mine, Pokemon wild) {
        own = mine; foe = wild;
        p = farPlayer(g, mine);
        wildBattle(g, p, wild(g, wild, p.method_23317(), 8), false);
        g.tick(Cfg.graceTicks + 1);
    }

    /** A sturdy wild Pokémon that only knows Splash: it closes in and never attacks. */
    static Pokemon dummy(String types, int level) {
        return mon(species("dummy", types, false, 255, 60, 60, 60, 60, 40), level, "splash:normal:T:0:40");
    }

    /** Presses the slot at the foe until the move lands; the HP it took (what was told goes to saw). */
    int hit(int slot) {
        int hp = foe.getCurrentHealth(), n = told(p).size();
        assertTrue(fight(g, p, slot, () -> told(p).size() > n || foe.getCurrentHealth() != hp));
        saw = told(p).subList(n, told(p).size());
        return hp - foe.getCurrentHealth();
    }

    /** One hit is damageScale x base x STAB x effectiveness x 0.85..1, and x1.5 on a crit. */
    void assertDamage(int dmg, double power, double atkStage, double stab, double eff) {
        double base = (2.0 * own.getLevel() / 5 + 2) * power * own.getAttack() * atkStage / foe.getDefence() / 50 + 2;
        double top = Cfg.damageScale * base * stab * eff * (saw.contains("gardabex.msg.golpe_critico") ? 1.5 : 1);
        assertTrue(dmg >= (int) (top * 0.85) && dmg <= (int) top, dmg + " outside " + top);
    }

    @Test
    void useMoveReachesSpendsPpCoolsDownAndStrugglesWhenAllPpIsGone() {
        arena(mon(species("tauros", "normal", false, 75, 100, 95, 40, 70, 110), 40,
                "tackle:normal:P:40:2", "quickattack:normal:P:40:1"), dummy("normal", 40));
        send(p, new Net.UseMove(0));                            // the foe is out of reach: the lunges fall short
        send(p, new Net.UseMove(1));                            // and the global cooldown holds the other slot
        g.tick(1);
        assertEquals(List.of(1, 1), hud(p).pp().subList(0, 2));
        g.tick(10);
        assertEquals(foe.getMaxHealth(), foe.getCurrentHealth());
        send(p, new Net.UseMove(1));
        g.tick(1);
        send(p, new Net.UseMove(1));
        g.tick(1);
        assertEquals(List.of(1, 0), hud(p).pp().subList(0, 2));
        assertEquals("gardabex.msg.sem_pp_para", told(p).get(told(p).size() - 1));
        assertTrue(hud(p).cdLeft().get(0) > 20 && hud(p).cdMax().get(0) == 40);
        g.tick(10);                                             // the last lunge is over
        assertTrue(hit(0) > 0);
        g.tick(2);
        assertTrue(foe.getEntity().method_23318() > 0.1);       // knocked back off its feet
        int hp = own.getCurrentHealth();                        // no PP left: Struggle, with 1/4 max HP recoil
        assertTrue(hit(1) > 0);
        assertEquals(hp - own.getMaxHealth() / 4, own.getCurrentHealth());
        assertEquals(List.of(70, 70, 70, 70), hud(p).cdMax());
    }

    @Test
    void damageFormulaBranchesAndTheirMessages() {
        arena(mon(species("jolteon", "electric", false, 65, 65, 60, 110, 95, 130), 50, "thunderpunch:electric:P:75:15",
                "icepunch:ice:P:75:15", "tackle:normal:P:40:35", "fissure:ground:P:0:5"), dummy("water,ghost", 60));
        assertDamage(hit(0), 75, 1, 1.5, 2);                    // electric on water, with STAB
        assertTrue(saw.contains("gardabex.msg.super_effective"), saw.toString());
        assertDamage(hit(1), 75, 1, 1, 0.5);                    // ice on water
        assertTrue(saw.contains("gardabex.msg.not_very_effective"), saw.toString());
        assertEquals(0, hit(2));                                // normal on ghost
        assertTrue(saw.contains("gardabex.msg.no_effect"), saw.toString());
        assertEquals(0, hit(3));                                // a one-hit KO never lands on a higher level
        assertEquals(List.of("gardabex.msg.errou"), saw);
        arena(mon(species("sneasler", "dark", false, 80, 130, 60, 40, 80, 120), 50, "wickedblow:dark:P:75:5"), dummy("normal", 50));
        assertDamage(hit(0), 75, 1, 1.5, 1);                    // always a critical hit
        assertTrue(saw.contains("gardabex.msg.golpe_critico"), saw.toString());
    }

    @Test
    void stagesScaleDamageAndClampAtSix() {
        arena(mon(species("scyther", "bug", false, 70, 110, 80, 55, 80, 105), 40,
                "swordsdance:normal:T:0:20", "tackle:normal:P:40:35"), dummy("normal", 40));
        for (int i = 0; i < 4; i++) {
            until(g, 120, () -> hud(p).cdLeft().get(0) == 0);
            send(p, new Net.UseMove(0));
            g.tick(2);
        }
        List<String> t = told(p);
        assertEquals(3, t.stream().filter("gardabex.msg.stat_good_up"::equals).count());
        assertEquals("gardabex.msg.mas_nada_aconteceu", t.get(t.size() - 1));
        assertDamage(hit(1), 40, 4, 1, 1);                      // +6 attack: x4
    }

    @Test
    void statusesTickAndLock() {
        arena(mon(species("toxapex", "water", false, 50, 63, 152, 53, 142, 35), 40,
                "mortalspin:poison:P:30:15", "rest:psychic:T:0:5"), dummy("normal", 40));
        own.setCurrentHealth(10);
        hit(0);                                                 // poisons everything around
        assertTrue(saw.contains("gardabex.msg.status_good"));
        int hp = foe.getCurrentHealth();
        g.tick(41);                                             // poison: 1/16 of max HP every 40 ticks
        assertEquals(hp - foe.getMaxHealth() / 16, foe.getCurrentHealth());
        until(g, 60, () -> hud(p).cdLeft().get(1) == 0);
        send(p, new Net.UseMove(1));                            // Rest: full HP, then asleep and unable to move
        g.tick(40);
        assertEquals(own.getMaxHealth(), own.getCurrentHealth());
        assertEquals(RtStatus.SLEEP.ordinal(), hud(p).ownStatus());
        int pp = hud(p).pp().get(0);
        send(p, new Net.UseMove(0));
        g.tick(2);
        assertEquals(pp, hud(p).pp().get(0));
        assertTrue(until(g, 60, () -> told(p).contains("gardabex.msg.se_recuperou")));
        send(p, new Net.UseMove(0));
        g.tick(2);
        assertEquals(pp - 1, hud(p).pp().get(0));
    }

    @Test
    void projectilesHitTheirTargetOrStopAtAWall() {
        Pokemon sleeper = mon(species("snorlax", "normal", false, 160, 110, 65, 65, 110, 30), 30, "rest:psychic:T:0:5");
        sleeper.setCurrentHealth(10);                           // it rests as soon as it may, then sleeps 80 ticks
        arena(mon(species("squirtle", "water", false, 44, 48, 65, 50, 64, 43), 30,
                "watergun:water:S:40:25", "growl:normal:T:0:40"), sleeper);
        assertTrue(until(g, 20, () -> hud(p).foeStatus() == RtStatus.SLEEP.ordinal()));
        send(p, new Net.ToggleLock());
        send(p, new Net.UseMove(0));
        g.tick(20);
        assertTrue(foe.getCurrentHealth() < foe.getMaxHealth());
        send(p, new Net.UseMove(1));                            // a status move flies the same way
        assertTrue(until(g, 20, () -> told(p).contains("gardabex.msg.stat_good_down")));
        int x = (int) p.method_23317(), hp = foe.getCurrentHealth(), parts = g.server.world.particles.size();
        for (int bx = -4; bx <= 4; bx++) for (int by = 0; by < 3; by++)
            g.server.world.solid.add(new net.minecraft.class_2338(x + bx, by, 5));
        until(g, 40, () -> hud(p).cdLeft().get(0) == 0);
        send(p, new Net.UseMove(0));
        g.tick(20);
        assertEquals(hp, foe.getCurrentHealth());
        assertTrue(g.server.world.particles.subList(parts, g.server.world.particles.size()).stream()
                .anyMatch(q -> q.type() == net.minecraft.class_2398.field_11236 && q.z() >= 4.9 && q.z() < 6));
    }
}
