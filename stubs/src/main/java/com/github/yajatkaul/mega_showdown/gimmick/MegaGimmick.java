// Stand-in for Mega Showdown (MegaGimmick: Mega Evolution of a Pokémon). Not the real code: written from the mod's calls.
package com.github.yajatkaul.mega_showdown.gimmick;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.github.yajatkaul.mega_showdown.MegaShowdown;
import com.github.yajatkaul.mega_showdown.item.FormItem;
import java.util.List;

public final class MegaGimmick {
    static { MegaShowdown.requireInstalled(); }

    private MegaGimmick() {}

    private static final List<String> MEGA = List.of("mega", "mega_x", "mega_y");

    /** Rayquaza needs Dragon Ascent; every other species its own mega stone held. */
    private static String megaAspect(Pokemon pk) {
        if (pk.getSpecies().getName().equalsIgnoreCase("rayquaza")) {
            for (Move m : pk.getMoveSet().getMoves()) if (m.getName().equals("dragonascent")) return "mega";
            return null;
        }
        return FormItem.given(pk, MEGA);
    }

    public static boolean canMega(Pokemon pk) { return !isMega(pk) && megaAspect(pk) != null; }

    public static boolean isMega(Pokemon pk) {
        for (String a : MEGA) if (pk.getAspects().contains(a)) return true;
        return false;
    }

    public static void megaEvolve(Pokemon pk) {
        if (!canMega(pk)) throw new IllegalStateException(pk.getSpecies().getName() + " cannot mega evolve");
        pk.getAspects().add(megaAspect(pk));
    }

    public static void unmegaEvolve(Pokemon pk) { pk.getAspects().removeAll(MEGA); }
}
