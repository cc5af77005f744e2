/*
 * Drives Mega Evolution, Dynamax, Gigantamax and Primal Reversion through whole wild battles, with
 * a fresh game for each test. Each test checks the message keys a key press brings, the Pokémon's
 * aspects and form, and the revert when the battle ends. mon builds a throwaway species whose
 * extra forms come from bare argument strings. fight gives a player its key items and starts a
 * battle already past the grace period. press sends one payload and returns only the messages of
 * that one tick. Timing checks count ticks from these helpers, so each tick call moves where the
 * next check lands.
 */
package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.ai.FormPokemonBehaviour;
import dev.gardabex.net.Net;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Mega Evolution, Dynamax/Gigantamax and Primal Reversion through the Mega Showdown mod (installed). */
class MegaDynamaxTest {
    /**
     * Sets the standin.mods system property to mega_showdown once, before any test in the class
     * calls start().
     */
    @BeforeAll
    static void install() { System.setProperty("standin.mods", "mega_showdown"); }

    /**
     * Counter appended to player names so each player gets its own name, such as Trainer0 and then
     * Trainer1. It is static, so it keeps counting across tests and is never reset.
     */
    static int players;

    /** A species with even stats (base hp given), its standard form and one form per extra aspect. */
    static Pokemon mon(String name, int hp, int level, class_1799 held, String... movesAndForms) {
        // The first form is the standard one, with no aspects; every added form reuses its
        // behaviour.
        List<FormData> forms = new ArrayList<>(List.of(new FormData(List.of(), new FormPokemonBehaviour(false, false))));
        List<String> moves = new ArrayList<>();
        // An argument with a colon is a move, and any other argument is a form aspect. So
        // ("dragonrage:S", "mega_x") gives one move and the forms [standard, mega_x].
        for (String s : movesAndForms) if (s.contains(":")) moves.add(s); else forms.add(new FormData(List.of(s), forms.get(0).getBehaviour()));
        // Only HP varies; the other five stats are fixed at 60, so species differ only in bulk.
        Map<Stat, Integer> stats = Map.of(Stats.HP, hp, Stats.ATTACK, 60, Stats.DEFENCE, 60, Stats.SPECIAL_ATTACK, 60, Stats.SPECIAL_DEFENCE, 60, Stats.SPEED, 60);
        Pokemon p = new Pokemon(new Species(name, List.of(ElementalType.of("normal")), stats, 100, Map.of(), forms), level, new Ability("none"));
        // Moves fill slots 0, 1, ... in the order they were given.
        for (int i = 0; i < moves.size(); i++) {
            String[] m = moves.get(i).split(":");
            // P picks physical, S picks special, and any other letter, such as T, falls to status.
            var cat = switch (m[1]) {
                case "P" -> DamageCategories.INSTANCE.getPHYSICAL();
                case "S" -> DamageCategories.INSTANCE.getSPECIAL();
                default -> DamageCategories.INSTANCE.getSTATUS();
            };
            // Every move gets the dragon type here, whatever its name.
            p.getMoveSet().setMove(i, new MoveTemplate(m[0], ElementalType.of("dragon"), cat, 0, 20).create(20));
        }
        // class_1799.EMPTY is what callers pass for "holds nothing".
        p.swapHeldItem(held);
        return p;
    }

    /** One of the Mega Showdown mod's items (registered by its entrypoint). */
    static class_1799 stack(String path) { return new class_1799(item("mega_showdown:" + path), 1); }

    /** A fresh player with that party and key items starts a wild battle against foe; ticked past the grace period. */
    static class_3222 fight(Game g, Pokemon foe, List<String> keyItems, Pokemon... party) {
        // Builds a new player each call, so callers can run several battles in one game.
        class_3222 p = player(g, "Trainer" + players++, party);
        // Each key item is given once, under the mega_showdown namespace.
        for (String k : keyItems) give(p, "mega_showdown:" + k, 1);
        // The battle must start; a null result fails the test right here.
        assertNotNull(wildBattle(g, p, wild(g, foe, 0.5, 8), false));
        // 61 ticks is one more than the 60 that megaEvolutionEvolvesStunsAndRevertsAtTheEnd waits
        // before a press gets an answer. Callers can therefore press at once.
        g.tick(61);
        return p;
    }

    /** The player presses that key (its payload reaches the server next tick); the messages it brought. */
    static List<String> press(Game g, class_3222 p, class_8710 key) {
        // Takes the message count before sending, so the returned slice holds only what this press
        // produced.
        int before = told(p).size();
        send(p, key);
        // A single tick, so messages that arrive later fall outside the slice.
        g.tick(1);
        return told(p).subList(before, told(p).size());
    }

    /**
     * Foe and bench filler whose only move is a status move.
     */
    static Pokemon dummy() { return mon("chansey", 250, 50, class_1799.EMPTY, "splash:T"); }

    /**
     * Key item lists passed to fight; List.of() stands for a player without either item.
     */
    static final List<String> BRACELET = List.of("mega_bracelet"), BAND = List.of("dynamax_band");

    @Test
    void megaEvolutionEvolvesStunsAndRevertsAtTheEnd() {
        Game g = start();
        Pokemon zard = mon("charizard", 80, 50, stack("charizardite_x"), "dragonrage:S", "mega_x");
        // Built by hand instead of with fight, so the battle starts without the 61-tick wait and
        // the grace period can be tested.
        class_3222 p = player(g, "Early" + players++, zard);
        give(p, "mega_showdown:mega_bracelet", 1);
        wildBattle(g, p, wild(g, dummy(), 0.5, 8), false);
        assertEquals(List.of(), press(g, p, new Net.Mega()), "nothing before the grace period ends");
        // 60 more ticks end the grace period, and the next Mega press is accepted.
        g.tick(60);
        assertEquals(List.of("gardabex.msg.esta_mega_evoluindo"), press(g, p, new Net.Mega()));
        // Holding charizardite_x selects the mega_x form.
        assertEquals(List.of("mega_x"), zard.getForm().getAspects());
        // The stun outlasts these 130 ticks, but it is over 10 ticks later, when the next presses
        // are answered.
        g.tick(130);
        assertEquals(List.of(), press(g, p, new Net.Dynamax()), "stunned while evolving");
        g.tick(10);
        assertEquals(List.of("gardabex.msg.a_mega_evolucao_ja"), press(g, p, new Net.Mega()));
        // After Mega Evolution, Dynamax is refused in the same battle with its own message key.
        assertEquals(List.of("gardabex.msg.so_uma_transformacao_por3"), press(g, p, new Net.Dynamax()));
        g.leave(p);
        assertFalse(zard.getAspects().contains("mega_x"), "reverted when the battle ends");
    }

    @Test
    void megaEvolutionRefusals() {
        Game g = start();
        String[][] cases = { // message, species, held item, move, case
                {"precisa_da_mega_pulseira", "charizard", "charizardite_x", "tackle:S", "no bracelet"},
                {"seu_pokemon_precisa_segurar", "charizard", "", "tackle:S", "no stone"},
                {"seu_pokemon_precisa_segurar", "charizard", "red_orb", "tackle:S", "another item"},
                {"seu_pokemon_precisa_segurar", "venusaur", "charizardite_x", "tackle:S", "another species' stone"},
                {"o_rayquaza_precisa_conhecer", "Rayquaza", "", "tackle:S", "Rayquaza without Dragon Ascent"},
                {"esta_mega_evoluindo", "Rayquaza", "", "dragonascent:S", "Rayquaza with Dragon Ascent"},
                {"seu_pokemon_ja_esta", "charizard", "charizardite_y", "tackle:S", "already mega"}};
        for (String[] c : cases) {
            // An empty item column means the Pokémon holds nothing.
            Pokemon m = mon(c[1], 80, 50, c[2].isEmpty() ? class_1799.EMPTY : stack(c[2]), c[3]);
            // Adding mega_y beforehand makes the Pokémon count as already Mega Evolved, even
            // though it holds the Y stone.
            if (c[4].equals("already mega")) m.getAspects().add("mega_y");
            // Each case gets a new player and battle in the same game, and only the "no bracelet"
            // case goes without key items.
            class_3222 p = fight(g, dummy(), c[4].equals("no bracelet") ? List.of() : BRACELET, m);
            // The case name doubles as the assertion message, so a failure names the row.
            assertEquals(List.of("gardabex.msg." + c[0]), press(g, p, new Net.Mega()), c[4]);
            g.leave(p);
            assertFalse(m.getAspects().contains("mega"), "reverted at the end");
        }
    }

    /** Foe HP lost to the first hit of the own Seismic Toss (damage = level). */
    static int seismicToss(Game g, class_3222 p, Pokemon foe) {
        // Waits at most 300 ticks and resends the move every 5 ticks (t = 0, 5, 10, ...), in case
        // a use did not land.
        for (int t = 0; t < 300; t++) {
            int hp = foe.getCurrentHealth();
            if (t % 5 == 0) send(p, new Net.UseMove(0));
            g.tick(1);
            // Returns on the first tick the foe's health changes, so only the first hit is
            // measured.
            if (foe.getCurrentHealth() != hp) return hp - foe.getCurrentHealth();
        }
        // fail throws, and its generic return type lets it stand as the int result.
        return fail("Seismic Toss never hit");
    }

    @Test
    void dynamaxShieldBoostWarningAndTimeout() {
        Game g = start();
        // The foe's level is 15, so each of its Seismic Tosses takes 15 from the own Pokémon; the
        // own level of 50 sets the expected 50 and 62 below.
        Pokemon own = mon("snorlax", 200, 50, class_1799.EMPTY, "seismictoss:P"),
                foe = mon("chansey", 600, 15, class_1799.EMPTY, "seismictoss:P");
        class_3222 p = fight(g, foe, BAND, own);
        press(g, p, new Net.ToggleLock());
        // The value read here is the baseline for the fourfold check during Dynamax and the
        // equality check after it ends.
        float width = own.getEntity().method_17681();
        // Half the max health is the shield, and through is the part of the breaking hit that
        // passes it in 15-point hits. For a max health of 201: shield 100, (100 + 14) / 15 * 15 =
        // 105, so through = 5.
        int hp = own.getCurrentHealth(), shield = own.getMaxHealth() / 2, through = (shield + 14) / 15 * 15 - shield;
        assertEquals(List.of("gardabex.msg.dynamax"), press(g, p, new Net.Dynamax()));
        // World time right after Dynamax; all later waits are counted from it.
        long start = g.server.world.method_8510();
        assertTrue(own.getAspects().contains("msd:dmax"));
        assertEquals(width * 4, own.getEntity().method_17681(), 1e-4);
        // 50 damage × 1.25 = 62.5, kept as 62.
        assertEquals(62, seismicToss(g, p, foe), "x1.25 while Dynamaxed");
        boolean broke = false;
        // Runs to 495 ticks after Dynamax, just short of the warning at 500.
        while (g.server.world.method_8510() < start + 495) {
            g.tick(1);
            if (!broke && told(p).contains("gardabex.msg.o_escudo_de_dynamax")) {
                broke = true;
                // Checked only on the tick the break message first appears.
                assertEquals(hp - through, own.getCurrentHealth(), "the shield soaked the hits until it broke");
            }
            // Until the shield breaks, the own Pokémon's health must not move at all.
            if (!broke) assertEquals(hp, own.getCurrentHealth());
        }
        assertTrue(broke, "the shield broke");
        assertFalse(told(p).contains("gardabex.msg.o_dynamax_acaba_em"));
        g.tick(10);
        // At 505 ticks the warning has come, which puts it 100 ticks before the 600-tick end.
        assertTrue(told(p).contains("gardabex.msg.o_dynamax_acaba_em"), "warned 100 ticks before the end");
        g.tick(90);
        assertFalse(told(p).contains("gardabex.msg.voltou_ao_normal"));
        g.tick(10);
        // Not reverted at 595 ticks but reverted by 605, which brackets the 600-tick length.
        assertTrue(told(p).contains("gardabex.msg.voltou_ao_normal"), "reverted after 600 ticks");
        assertFalse(own.getAspects().contains("msd:dmax"));
        assertEquals(width, own.getEntity().method_17681(), 1e-4);
        assertEquals(false, own.getPersistentData().values.get("is_max"));
        // Unboosted again: exactly the level, 50.
        assertEquals(50, seismicToss(g, p, foe), "no boost outside Dynamax");
        // Dynamax and Mega are both refused now, each with its own message key.
        assertEquals(List.of("gardabex.msg.so_uma_transformacao_por2"), press(g, p, new Net.Dynamax()));
        assertEquals(List.of("gardabex.msg.so_uma_transformacao_por"), press(g, p, new Net.Mega()));
        g.leave(p);
    }

    @Test
    void gigantamaxRevertsOnSwapOutAndOnFaint() {
        Game g = start();
        // Given a gmax form aspect, with a plain dummy behind it for the swap.
        Pokemon gmax = mon("lapras", 80, 50, class_1799.EMPTY, "splash:T", "gmax"), back = dummy();
        gmax.setGmaxFactor(true);
        class_3222 p = fight(g, dummy(), BAND, gmax, back);
        assertEquals(List.of("gardabex.msg.gigantamax"), press(g, p, new Net.Dynamax()));
        assertEquals(List.of("gmax"), gmax.getForm().getAspects());
        // Gigantamax switches the form and does not add the msd:dmax aspect of plain Dynamax.
        assertFalse(gmax.getAspects().contains("msd:dmax"));
        // Swaps to party slot 1; the extra tick gives the swap time to apply before the checks.
        press(g, p, new Net.Swap(1));
        g.tick(1);
        // The battle is still running, so the revert comes from the swap and not from the battle
        // ending.
        assertNotNull(ArenaManager.get(p.method_5667()));
        assertEquals(List.of(), gmax.getForm().getAspects(), "reverted on swap-out");
        assertFalse(told(p).contains("gardabex.msg.voltou_ao_normal"), "silently");
        assertEquals(false, gmax.getPersistentData().values.get("is_max"));
        g.leave(p);

        // Level 5 with low HP, so the dragonite faints it well inside the 400-tick limit.
        Pokemon weak = mon("lapras", 80, 5, class_1799.EMPTY, "splash:T", "gmax");
        weak.setGmaxFactor(true);
        p = fight(g, mon("dragonite", 250, 50, class_1799.EMPTY, "dragonrage:S"), BAND, weak, dummy());
        assertEquals(List.of("gardabex.msg.gigantamax"), press(g, p, new Net.Dynamax()));
        // Stops as soon as it faints, or after 400 ticks.
        for (int t = 0; t < 400 && !weak.isFainted(); t++) g.tick(1);
        assertTrue(weak.isFainted());
        g.tick(1);
        assertNotNull(ArenaManager.get(p.method_5667()), "the battle goes on with the next Pokémon");
        assertFalse(weak.getAspects().contains("gmax"), "reverted on faint");
        g.leave(p);
    }

    @Test
    void dynamaxRefusalsAndPlainDynamaxWithoutAGmaxForm() {
        Game g = start();
        // No key items: refused before anything about the Pokémon is checked.
        class_3222 p = fight(g, dummy(), List.of(), dummy());
        assertEquals(List.of("gardabex.msg.precisa_da_dynamax_band"), press(g, p, new Net.Dynamax()));
        g.leave(p);

        Pokemon blocked = dummy();
        blocked.getForm().setDynamaxBlocked(true);
        p = fight(g, dummy(), BAND, blocked);
        assertEquals(List.of("gardabex.msg.este_pokemon_nao_pode"), press(g, p, new Net.Dynamax()));
        g.leave(p);

        Pokemon already = dummy();
        // A Pokémon that already has msd:dmax gets the same refusal as a blocked form.
        already.getAspects().add("msd:dmax");
        p = fight(g, dummy(), BAND, already);
        assertEquals(List.of("gardabex.msg.este_pokemon_nao_pode"), press(g, p, new Net.Dynamax()));
        g.leave(p);

        Pokemon factorOnly = dummy();
        // The factor is set but the species has no gmax form, so plain Dynamax follows.
        factorOnly.setGmaxFactor(true);
        p = fight(g, dummy(), BAND, factorOnly);
        assertEquals(List.of("gardabex.msg.dynamax"), press(g, p, new Net.Dynamax()), "no gmax form: plain Dynamax");
        assertTrue(factorOnly.getAspects().contains("msd:dmax"));
        g.leave(p);
        assertFalse(factorOnly.getAspects().contains("msd:dmax"), "reverted at the end");
    }

    @Test
    void primalReversionOfOwnAndAlly() {
        Game g = start();
        Pokemon groudon = mon("groudon", 100, 50, stack("red_orb"), "splash:T", "primal"),
                kyogre = mon("kyogre", 100, 50, stack("blue_orb"), "splash:T", "primal"),
                wrongOrb = mon("kyogre", 100, 50, stack("red_orb"), "splash:T", "primal");
        // No key items: Primal Reversion needs none, and the later Mega press shows the bracelet
        // is still missing.
        class_3222 p = player(g, "Primal" + players++, groudon, kyogre);
        wildBattle(g, p, wild(g, dummy(), 0.5, 8), true);
        // Happens by itself within 10 ticks, with no press and inside the grace period.
        g.tick(10);
        // Only messages containing "primal" are kept, and exactly one key is expected although two
        // Pokémon revert.
        assertEquals(List.of("gardabex.msg.reversao_primal_de"), told(p).stream().filter(k -> k.contains("primal")).toList());
        assertEquals(List.of("primal"), groudon.getForm().getAspects());
        assertEquals(List.of("primal"), kyogre.getForm().getAspects(), "the ally reverts too");
        // The stun outlasts these 80 ticks and is over 30 ticks later.
        g.tick(80);
        assertEquals(List.of(), press(g, p, new Net.Mega()), "stunned while reverting");
        g.tick(30);
        assertEquals(List.of("gardabex.msg.precisa_da_mega_pulseira"), press(g, p, new Net.Mega()));
        g.leave(p);
        assertFalse(groudon.getAspects().contains("primal"), "undone at the end");
        assertFalse(kyogre.getAspects().contains("primal"));

        // A kyogre holding the red_orb.
        p = fight(g, dummy(), List.of(), wrongOrb);
        g.tick(40);
        assertFalse(wrongOrb.getAspects().contains("primal"), "another species' orb does nothing");
        assertFalse(told(p).contains("gardabex.msg.reversao_primal_de"));
        g.leave(p);
    }
}
