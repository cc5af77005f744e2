/*
 * Checks Imposter and Transform in arena wild battles: the player's Ditto copies the foe, takes
 * its moves capped at 5 PP, reverts on switch-out and at the end, and transforms again when
 * switched back in, while a wild Ditto copies the player's Pokémon. It also checks that mega and
 * Dynamax requests without Mega Showdown are refused with a message and trigger no primal
 * reversion. The mock helper reads Cobblemon's transform mock from the entity's effects, null when
 * none is active.
 */
package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.github.yajatkaul.mega_showdown.MegaShowdown;
import dev.gardabex.net.Net;
import java.util.List;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Imposter/Transform, and the Mega Showdown gimmicks without that mod installed. */
class TransformTest {
    /**
     * Imposter plus a single Transform move with 10 PP, so the final PP check shows its own moves
     * came back untouched.
     */
    static Pokemon ditto(int level) {
        Pokemon d = new Pokemon(species("ditto", "normal", false, 48, 48, 48, 48, 48, 48), level, new Ability("imposter"));
        d.getMoveSet().setMove(0, new MoveTemplate("transform", ElementalType.of("normal"), DamageCategories.INSTANCE.getSTATUS(), 0, 10).create(10));
        return d;
    }

    static List<String> moveNames(Pokemon p) {
        return p.getMoveSet().getMoves().stream().map(m -> m.getDisplayName().getString()).toList();
    }

    static long count(class_3222 p, String key) { return told(p).stream().filter(key::equals).count(); }

    static Pokemon mock(PokemonEntity e) {
        var fx = e.getEffects().getMockEffect();
        return fx == null ? null : fx.getMock();
    }

    @Test
    void imposterCopiesTheNearestFoeAndRevertsOnSwitchOutAndAtTheEnd() {
        Game g = start();
        Pokemon ditto = ditto(40), back = rattata(20);
        class_3222 p = player(g, "Imposter", ditto, back);
        PokemonEntity foe = wild(g, pikachu(30), 0.5, 8);
        wildBattle(g, p, foe, false);
        PokemonEntity e = ditto.getEntity();
        // The transform must land after tick 45 and by tick 60 of the battle.
        g.tick(45);
        assertEquals(0, count(p, "gardabex.msg.transformou"), "not before the grace period is near");
        g.tick(15);
        assertEquals(1, count(p, "gardabex.msg.transformou"));
        assertSame(foe.getPokemon(), mock(e), "Cobblemon's transform effect started");
        g.tick(1);
        assertEquals(moveNames(foe.getPokemon()), hud(p).moves(), "moves copied");
        assertEquals(List.of(5, 5, 5, 5), hud(p).pp(), "with at most 5 PP");

        // Slot 1 is the Rattata, so its moves should lead the HUD after the swap.
        send(p, new Net.Swap(1));
        g.tick(2);
        assertNull(mock(e), "reverted on switch-out");
        assertEquals(moveNames(back), hud(p).moves().subList(0, 2));
        // Waits 60 ticks before swapping back, then 20 more for the Ditto's new entity to come out
        // and transform again.
        g.tick(60);
        send(p, new Net.Swap(1));
        g.tick(20);
        PokemonEntity again = ditto.getEntity();
        assertEquals(2, count(p, "gardabex.msg.transformou"), "transforms again when switched back in");
        assertSame(foe.getPokemon(), mock(again));
        g.leave(p);
        assertNull(mock(again), "reverted at the end");
        // Its own Transform keeps 10 PP although the copied moves showed 5.
        assertEquals(10, ditto.getMoveSet().get(0).getCurrentPp(), "its own moves untouched");
    }

    @Test
    void aWildImposterTransformsIntoTheOwnPokemon() {
        Game g = start();
        Pokemon own = pikachu(30);
        class_3222 p = player(g, "Target", own);
        PokemonEntity foe = wild(g, ditto(30), 0.5, 8);
        wildBattle(g, p, foe, false);
        g.tick(60);
        assertEquals(1, count(p, "gardabex.msg.transformou"));
        assertSame(own, mock(foe));
        g.leave(p);
        assertNull(mock(foe), "reverted at the end");
    }

    @Test
    void withoutMegaShowdownTheGimmicksAreRefusedAndNothingReverts() {
        Game g = start();
        Pokemon groudon = mon(species("groudon", "ground", false, 100, 150, 140, 100, 90, 90), 50, "tackle:normal:P:40:35");
        groudon.swapHeldItem(new class_1799(MegaShowdown.RED_ORB, 1));
        class_3222 p = player(g, "NoMod", groudon);
        // With the Red Orb held and the bracelet and band carried, both requests are still refused
        // because the mod is absent.
        p.method_31548().stacks.set(0, new class_1799(MegaShowdown.MEGA_BRACELET, 1));
        p.method_31548().stacks.set(1, new class_1799(MegaShowdown.DYNAMAX_BAND, 1));
        wildBattle(g, p, wild(g, rattata(5), 0.5, 8), false);
        g.tick(61);
        send(p, new Net.Mega());
        send(p, new Net.Dynamax());
        g.tick(1);
        assertTrue(told(p).containsAll(List.of("gardabex.msg.a_mega_evolucao_precisa", "gardabex.msg.dynamax_precisa_do_mod")));
        assertFalse(told(p).contains("gardabex.msg.reversao_primal_de"));
        assertFalse(groudon.getAspects().contains("primal"));
        g.leave(p);
    }
}
