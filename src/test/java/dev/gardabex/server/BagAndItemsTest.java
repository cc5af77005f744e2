/*
 * Server checks of the bag list sent back for RequestBag and of what each UseItem does in a wild
 * battle. Before all tests graceTicks is raised to 100000, and it is restored afterwards, so the
 * foe never acts. arena gives each test its own player on the ground, 200 blocks farther along x
 * than the last, with a rattata foe. use sends one UseItem and ticks once. bag returns the last
 * BagList the player's connection received, and count tallies the told messages with one key.
 * Between accepted uses the tests wait 60 ticks, the item cooldown.
 */
package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.pokemon.Pokemon;
import dev.gardabex.Cfg;
import dev.gardabex.net.Net;
import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Connection;
import standin.Game;

/** The bag (B) and battle items, sent as the client sends them. The foe never acts: the grace period outlasts each test. */
class BagAndItemsTest {
    static Game g;
    /**
     * grace keeps the configured value so it can be put back after all tests. next numbers the
     * arenas, giving x = 200, 400, ...
     */
    static int grace, next;

    @BeforeAll static void startGame() {
        g = start();
        g.join("Watcher"); // the stand-in client plays through a bystander
        grace = Cfg.graceTicks;
        Cfg.graceTicks = 100_000;
    }

    @AfterAll static void restore() { Cfg.graceTicks = grace; }

    /** A fresh player far from the others, in a wild battle against a rattata 8 blocks ahead. */
    static ArenaSession arena(String name, Pokemon... party) {
        class_3222 p = player(g, name, party);
        // next is incremented before the multiply, so the first arena is at x 200, not 0.
        double x = 200 * ++next;
        p.method_5814(x, g.server.world.groundY, 0.5);
        ArenaSession s = wildBattle(g, p, wild(g, rattata(5), x, 8.5), false);
        // wildBattle can return null; the test fails here if no session was created.
        assertNotNull(s);
        return s;
    }

    static void use(class_3222 p, String id) { send(p, new Net.UseItem(id)); g.tick(1); }

    static Net.BagList bag(class_3222 p) {
        List<Net.BagList> b = Connection.of(p).received(Net.BagList.class);
        // This expects at least one BagList to have arrived. With none, index -1 throws.
        return b.get(b.size() - 1);
    }

    static long count(class_3222 p, String key) { return told(p).stream().filter(key::equals).count(); }

    @Test
    void bagListsUsableCobblemonItemsInInventoryOrderWithMergedCounts() {
        class_3222 p = arena("Bag", pikachu(30)).player;
        give(p, "minecraft:potion", 4);
        give(p, "super_potion", 2).customName = class_2561.method_43470("Big Potion");
        give(p, "exp_candy", 3);
        give(p, "poke_ball", 5);
        give(p, "super_potion", 3).customName = class_2561.method_43470("Other");
        // Slot 40 is outside the main inventory, so this ether never reaches the list.
        p.method_31548().stacks.set(40, new class_1799(item("ether"), 1)); // offhand: not the main inventory
        send(p, new Net.RequestBag());
        g.tick(1);
        Net.BagList b = bag(p);
        assertEquals(List.of("super_potion", "poke_ball"), b.ids());
        assertEquals(List.of("Big Potion", "item.cobblemon.poke_ball"), b.names());
        // minecraft:potion and exp_candy are left out. The two super_potion stacks merge into 2 +
        // 3 = 5 under the first stack's custom name, and poke_ball keeps its translation key as
        // its name.
        assertEquals(List.of(5, 5), b.counts());
    }

    @Test
    void potionHealsSpendsOneAndStartsTheItemCooldown() {
        Pokemon own = pikachu(30);
        class_3222 p = arena("Healer", own).player;
        int max = own.getMaxHealth();
        own.setCurrentHealth(max - 30);
        class_1799 potions = give(p, "potion", 2);
        use(p, "potion");
        // The potion heals 20: max - 30 becomes max - 10. One of the two is spent, and a fresh
        // BagList shows the new count.
        assertEquals(max - 10, own.getCurrentHealth());
        assertEquals(1, potions.method_7947());
        assertEquals(List.of(1), bag(p).counts());
        assertTrue(told(p).contains("gardabex.msg.recuperou_hp"));

        use(p, "potion"); // within the 60-tick cooldown
        // A second use within the cooldown is refused with item_cd, and neither health nor the
        // stack changes.
        assertEquals("gardabex.msg.item_cd", told(p).get(told(p).size() - 1));
        assertEquals(max - 10, own.getCurrentHealth());
        assertEquals(1, potions.method_7947());

        g.tick(60);
        use(p, "potion");
        assertEquals(max, own.getCurrentHealth());
        // Only 10 of the potion's 20 could be healed. The second argument of the last message's
        // class_2588 content holds that capped amount.
        assertEquals(10, ((class_2588) p.messages.get(p.messages.size() - 1).text().method_10851()).args()[1]); // capped
        assertEquals(0, potions.method_7947());
        // Spending the last potion removes its id from the bag list.
        assertEquals(List.of(), bag(p).ids());

        class_1799 more = give(p, "potion", 1);
        g.tick(60);
        use(p, "potion"); // full HP: nothing to do, nothing spent
        // At full HP the potion has no effect and is not spent.
        assertEquals("gardabex.msg.nao_teria_efeito_agora", told(p).get(told(p).size() - 1));
        assertEquals(1, more.method_7947());

        p.creative = true;
        own.setCurrentHealth(max - 5);
        use(p, "potion");
        assertEquals(max, own.getCurrentHealth());
        // In creative mode the potion still heals 5 but the stack keeps its count.
        assertEquals(1, more.method_7947()); // creative keeps it
    }

    @Test
    void healItemsGiveFixedOrRoundedUpFractionsOfMaxHp() {
        Pokemon own = pikachu(30);
        class_3222 p = arena("Berries", own).player;
        int max = own.getMaxHealth();
        for (String id : List.of("oran_berry", "sitrus_berry", "max_potion", "hyper_potion")) give(p, id, 1);
        own.setCurrentHealth(1);
        use(p, "oran_berry");
        // oran_berry heals a fixed 10: from 1 to 11.
        assertEquals(11, own.getCurrentHealth());
        g.tick(60);
        use(p, "sitrus_berry");
        // sitrus_berry adds a quarter of max HP, rounded up.
        assertEquals(11 + (int) Math.ceil(max * 0.25), own.getCurrentHealth());
        g.tick(60);
        use(p, "max_potion");
        assertEquals(max, own.getCurrentHealth());
        own.setCurrentHealth(max - 7);
        g.tick(60);
        use(p, "hyper_potion");
        // hyper_potion covers the 7 missing without going past max.
        assertEquals(max, own.getCurrentHealth());
    }

    @Test
    void statusItemsCureOnlyTheirStatusAndFullOnesCureAny() {
        Pokemon own = pikachu(30);
        ArenaSession s = arena("Curer", own);
        class_3222 p = s.player;
        for (String id : List.of("awakening", "antidote", "lum_berry", "full_restore")) give(p, id, 1);
        Combatant c = s.ownCombatant();
        c.setStatus(RtStatus.POISON, 1000, g.server.world.method_8510());
        use(p, "awakening");
        // awakening doesn't cure poison: no effect, and the item stays (checked below).
        assertEquals("gardabex.msg.nao_teria_efeito_agora", told(p).get(told(p).size() - 1));
        use(p, "antidote");
        assertEquals(RtStatus.NONE.ordinal(), hud(p).ownStatus());
        assertTrue(told(p).contains("gardabex.msg.se_curou"));

        c.setStatus(RtStatus.BURN, 1000, g.server.world.method_8510());
        g.tick(60);
        use(p, "lum_berry");
        // lum_berry cures a status other than poison too.
        assertEquals(RtStatus.NONE.ordinal(), hud(p).ownStatus());

        c.setStatus(RtStatus.PARALYSIS, 1000, g.server.world.method_8510());
        own.setCurrentHealth(5);
        g.tick(60);
        use(p, "full_restore");
        assertEquals(RtStatus.NONE.ordinal(), hud(p).ownStatus());
        assertEquals(own.getMaxHealth(), own.getCurrentHealth());
        // Slot 0 holds the awakening given first. Its count is still 1 because the earlier refused
        // use spent nothing.
        assertEquals(1, p.method_31548().method_5438(0).method_7947()); // the awakening was never spent

        // asleep it can't act, yet the cure for sleep works; other items wait
        c.setStatus(RtStatus.SLEEP, 1000, g.server.world.method_8510());
        own.setCurrentHealth(5);
        give(p, "potion", 1);
        g.tick(60);
        use(p, "potion");
        use(p, "awakening");
        // While asleep, the potion leaves health at 5 but the awakening clears the sleep.
        assertEquals(List.of(5, RtStatus.NONE.ordinal()), List.of(own.getCurrentHealth(), hud(p).ownStatus()));
    }

    @Test
    void reviveBringsBackTheFirstFaintedPartyMember() {
        Pokemon a = rattata(20), b = rattata(20);
        class_3222 p = arena("Medic", pikachu(30), a, b).player;
        a.setCurrentHealth(0);
        b.setCurrentHealth(0);
        give(p, "revive", 2);
        give(p, "max_revive", 1);
        use(p, "revive");
        // The first revive goes to a, the first fainted member after the active one. It restores
        // half of max HP, rounded down by the integer division, and resets the fainted timer to
        // -1.
        assertEquals(a.getMaxHealth() / 2, a.getCurrentHealth());
        assertEquals(-1, a.getFaintedTimer());
        assertTrue(b.isFainted());
        assertTrue(told(p).contains("gardabex.msg.foi_revivido"));
        g.tick(60);
        use(p, "max_revive");
        assertEquals(b.getMaxHealth(), b.getCurrentHealth());
        g.tick(60);
        // With nobody fainted, the second revive has no effect, so one revive is left and
        // max_revive is gone.
        use(p, "revive"); // nobody fainted
        assertEquals("gardabex.msg.nao_teria_efeito_agora", told(p).get(told(p).size() - 1));
        assertEquals(List.of(1), bag(p).counts());
    }

    @Test
    void ppItemsRestoreTheMostDepletedMoveOrEveryMove() {
        Pokemon own = pikachu(30); // thunderbolt 15, quick attack 30, growl 40, thunder wave 20
        class_3222 p = arena("Ethers", own).player;
        for (String id : List.of("ether", "leppa_berry", "max_ether", "elixir", "max_elixir", "ether")) give(p, id, 1);
        setPp(own, 10, 20, 30, 20);
        // With maxes 15, 30, 40 and 20, the moves miss 5, 10, 10 and 0. Ether adds 10 to quick
        // attack, the first of the two tied at 10.
        use(p, "ether"); // quick attack and growl both miss 10: the first one
        assertEquals(List.of(10, 30, 30, 20), pp(own));
        g.tick(60);
        use(p, "leppa_berry");
        // leppa_berry then adds 10 to growl, now the most depleted, bringing it to 40.
        assertEquals(List.of(10, 30, 40, 20), pp(own));
        g.tick(60);
        use(p, "max_ether");
        // max_ether fills thunderbolt, the only move still short, back to 15.
        assertEquals(List.of(15, 30, 40, 20), pp(own));
        setPp(own, 0, 25, 40, 15);
        g.tick(60);
        use(p, "elixir");
        // elixir adds up to 10 to each move, capped at its max: 0 becomes 10, 25 becomes 30, and
        // 15 becomes 20.
        assertEquals(List.of(10, 30, 40, 20), pp(own));
        setPp(own, 0, 0, 1, 0);
        g.tick(60);
        use(p, "max_elixir");
        assertEquals(List.of(15, 30, 40, 20), pp(own));
        assertTrue(told(p).contains("gardabex.msg.pp_restaurado"));
        g.tick(60);
        // With every move full, ether has no effect.
        use(p, "ether");
        assertEquals("gardabex.msg.nao_teria_efeito_agora", told(p).get(told(p).size() - 1));
    }

    static void setPp(Pokemon m, int... pp) {
        // Expects at least four moves and four values; the first four are set.
        for (int i = 0; i < 4; i++) m.getMoveSet().get(i).setCurrentPp(pp[i]);
    }

    static List<Integer> pp(Pokemon m) {
        return List.of(0, 1, 2, 3).stream().map(i -> m.getMoveSet().get(i).getCurrentPp()).toList();
    }

    @Test
    void xItemsRaiseTheirStatAStageUpToPlusSix() {
        ArenaSession s = arena("Booster", pikachu(30));
        class_3222 p = s.player;
        class_1799 x = give(p, "x_attack", 4);
        // Each accepted use raises attack 2 stages, so three uses reach +6. The fourth is refused
        // and leaves one item in the stack.
        for (int i = 0; i < 4; i++) { use(p, "x_attack"); g.tick(60); }
        assertEquals(3, count(p, "gardabex.msg.stat_good_up"));
        assertEquals("gardabex.msg.nao_teria_efeito_agora", told(p).get(told(p).size() - 1));
        assertEquals(1, x.method_7947());
        // Cobblemon's ids, built from its stat names
        List<String> ids = List.of("x_defence", "x_special_attack", "x_special_defence", "x_speed");
        for (String id : ids) give(p, id, 1);
        send(p, new Net.RequestBag());
        g.tick(1);
        // The x_attack stack is entry 0. The four new ids follow in inventory order.
        assertEquals(ids, bag(p).ids().subList(1, 5));
        for (String id : ids) { use(p, id); g.tick(60); }
        // Stages follow the id order, attack first: +6 from above, then +2 from one use of each of
        // the other four items.
        assertArrayEquals(new int[] {6, 2, 2, 2, 2}, s.ownCombatant().stages);
    }

    @Test
    void staleIdsResendTheBagAndIdsWithoutEffectAreThrownAsBalls() {
        ArenaSession s = arena("Stale", pikachu(30));
        class_3222 p = s.player;
        int bags = Connection.of(p).received(Net.BagList.class).size();
        int said = told(p).size();
        use(p, "potion"); // the client's list is stale: no potion left
        // A potion id with no potion left sends a fresh BagList and no message.
        assertEquals(bags + 1, Connection.of(p).received(Net.BagList.class).size());
        assertEquals(said, told(p).size());

        use(p, "poke_ball"); // no effect and none in the bag
        // An id with no item effect is thrown as a ball. With none in the bag, the player is told
        // so.
        assertEquals("gardabex.msg.voce_nao_tem_poke", told(p).get(told(p).size() - 1));
        class_1799 balls = give(p, "poke_ball", 2);
        use(p, "poke_ball");
        // With two balls, one is spent and exactly one EmptyPokeBallEntity owned by this player is
        // in the world.
        assertEquals(1, balls.method_7947());
        assertEquals(1, g.server.world.entities.stream()
                .filter(e -> e instanceof com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity b && b.owner() == p).count());
    }
}
