package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static dev.gardabex.server.Duel.dummy;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.pokemon.Pokemon;
import dev.gardabex.net.Net;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Moves behave by gardabex_move_data.json in a running wild battle. */
class MoveDataTest {
    static Game g;

    @BeforeAll
    static void begin() { g = start(); }

    static Pokemon fighter(int level, String... moves) {
        return mon(species("machop", "fighting", false, 70, 40, 50, 35, 35, 35), level, moves);
    }

    @Test
    void areaMovesBlastAfterTheLeapOrTheDelay() {
        Duel d = new Duel(g, fighter(30, "earthquake:ground:P:100:10", "surf:water:S:90:15"), dummy(100));
        // at 5 blocks no swing or lunge reaches: only the blast does, 12 ticks after a leap
        d.until(200, () -> d.gap() < 5.5);
        int hp = d.foeHp();
        long t0 = d.now();
        d.send(new Net.UseMove(0));
        d.g.tick(2);
        assertTrue(d.own().entity.method_23318() > 0.3, "a slam leaps");
        assertTrue(d.until(30, () -> d.foeHp() < hp));
        assertEquals(t0 + 12, d.now());
        // a special area move does not leap and lands after 8 ticks
        int hp2 = d.foeHp();
        long t1 = d.use(1);
        assertTrue(d.until(30, () -> d.foeHp() < hp2));
        assertEquals(t1 + 8, d.now());
    }

    @Test
    void accuracyAndSecondaryChancesAreRolledEachUse() {
        // Iron Tail: 75% accuracy, 30% chance to lower the target's Defense
        String it = "irontail:steel:P:100:60"; // PP enough for many swings before Struggle
        Duel d = new Duel(g, fighter(20, it, it, it, it), dummy(100)); // strong enough that every hit shows
        int hits = 0, drops = 0, missed = 0;
        boolean plainHitBeforeCap = false;
        for (int t = 0; t < 4000 && (missed == 0 || drops == 0 || !plainHitBeforeCap); t++) {
            int hp = d.foeHp(), down = d.texts("gardabex.msg.stat_good_down").size();
            d.closeIn(); // a hit may land while closing in again after the last use
            d.send(new Net.UseMove(t % 4));
            d.g.tick(1);
            missed = d.texts("gardabex.msg.errou").size();
            if (d.foeHp() < hp) {
                hits++;
                if (d.texts("gardabex.msg.stat_good_down").size() > down) drops++;
                else if (drops < 6) plainHitBeforeCap = true;
            }
        }
        assertTrue(missed > 0 && hits > 0 && drops > 0 && plainHitBeforeCap,
                "missed " + missed + " hits " + hits + " drops " + drops);
    }

    @Test
    void anOhkoMoveAlwaysLandsFromSeventyLevelsAbove() {
        // 30% + the level gap: always, and the foe goes down at once (from below it never lands: DamageRulesTest)
        Duel d = new Duel(g, fighter(100, "fissure:ground:P:0:5"), dummy(30));
        d.hit(0);
        assertEquals(0, d.foeHp());
        assertTrue(d.told().contains("gardabex.msg.voce_venceu"));
    }

    @Test
    void fixedAndLevelDamageSkipTheFormula() {
        Duel d = new Duel(g, fighter(37, "seismictoss:fighting:P:0:20", "dragonrage:dragon:S:0:60"), dummy(100));
        assertEquals(37, d.hit(0)); // fighting on normal would be doubled by the formula
        assertEquals(40, d.hit(1));
    }

    @Test
    void multiHitMovesStrikeTheirCount() {
        Duel d = new Duel(g, fighter(20, "doublekick:fighting:P:30:30", "armthrust:fighting:P:15:20"), dummy(100));
        for (int i = 0; i < 5 && d.texts("gardabex.msg.acertou_vezes").isEmpty(); i++) d.hit(0); // a critical hit tells that instead
        assertEquals("gardabex.msg.acertou_vezes 2", d.texts("gardabex.msg.acertou_vezes").get(0));
        Set<String> counts = new HashSet<>();
        for (int i = 0; i < 15; i++) d.hit(1);
        for (String t : d.texts("gardabex.msg.acertou_vezes").subList(1, d.texts("gardabex.msg.acertou_vezes").size())) {
            int n = Integer.parseInt(t.substring(t.lastIndexOf(' ') + 1));
            assertTrue(n >= 2 && n <= 5, t);
            counts.add(t);
        }
        assertTrue(counts.size() > 1, "2 to 5 hits vary: " + counts);
    }

    @Test
    void drainHealsAndRecoilHurtsByTheDamageDealt() {
        Duel d = new Duel(g, fighter(40, "drainpunch:fighting:P:75:10", "doubleedge:normal:P:120:15"), dummy(100));
        var me = d.own().pokemon;
        me.setCurrentHealth(10);
        int dealt = d.hit(0);
        assertEquals(10 + Math.max(1, dealt / 2), me.getCurrentHealth());
        int hp = me.getCurrentHealth();
        dealt = d.hit(1);
        assertEquals(hp - Math.max(1, (int) (dealt * 0.33)), me.getCurrentHealth());
    }

    @Test
    void selfDestructFaintsTheUser() {
        Duel d = new Duel(g, fighter(30, "explosion:normal:P:250:5"), dummy(100));
        var me = d.own().pokemon;
        assertTrue(d.hit(0) > 0);
        assertEquals(0, me.getCurrentHealth());
        assertTrue(d.foeHp() > 0);
        assertTrue(d.told().contains("gardabex.msg.todos_os_seus_pokemon"));
    }

    @Test
    void chargeMovesWindUpBeforeStriking() {
        Duel d = new Duel(g, fighter(30, "skullbash:normal:P:130:10"), dummy(100));
        int hp = d.foeHp();
        long t0 = 0;
        for (int i = 0; i < 10 && d.foeHp() == hp; i++) { // again if the foe stepped out of reach
            t0 = d.use(0);
            d.until(40, () -> d.foeHp() < hp);
        }
        assertTrue(d.foeHp() < hp);
        // 16 ticks of wind-up, then the lunge's first reach check 2 ticks later
        assertTrue(d.now() >= t0 + 18, "hit after " + (d.now() - t0));
    }

    @Test
    void statusMovesAreBuiltFromTheData() {
        Duel d = new Duel(g, fighter(30, "shiftgear:steel:T:0:10", "recover:normal:T:0:5", "raindance:water:T:0:5",
                "nobleroar:normal:T:0:30"), dummy(30));
        var me = d.own().pokemon;
        d.use(0); // only in the data: Attack +1, Speed +2 on the user
        d.g.tick(10);
        assertEquals(List.of("gardabex.msg.stat_good_up machop gardabex.stat.0", "gardabex.msg.stat_good_up machop gardabex.stat.4"),
                d.texts("gardabex.msg.stat_good_up"));
        me.setCurrentHealth(10);
        d.use(1);
        d.g.tick(10);
        assertEquals(10 + me.getMaxHealth() / 2, me.getCurrentHealth());
        d.use(2); // "RainDance" in the data
        d.g.tick(10);
        assertTrue(d.told().contains("gardabex.weather.rain"));
        // Noble Roar: Attack and Sp. Atk -1 on the foe, shot at it until it lands
        d.useUntil(3, () -> !d.texts("gardabex.msg.stat_good_down").isEmpty());
        assertEquals(2, d.texts("gardabex.msg.stat_good_down").size());
    }
}
