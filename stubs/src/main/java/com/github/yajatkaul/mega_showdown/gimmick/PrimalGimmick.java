// Stand-in for Mega Showdown (PrimalGimmick: Primal Reversion through a held primal orb). Not the real code: written from the mod's calls.
package com.github.yajatkaul.mega_showdown.gimmick;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.github.yajatkaul.mega_showdown.MegaShowdown;
import com.github.yajatkaul.mega_showdown.item.FormItem;
import java.util.List;

public final class PrimalGimmick {
    static { MegaShowdown.requireInstalled(); }

    private PrimalGimmick() {}

    public static boolean canPrimal(Pokemon pk) { return !isPrimal(pk) && FormItem.given(pk, List.of("primal")) != null; }

    public static boolean isPrimal(Pokemon pk) { return pk.getAspects().contains("primal"); }

    /** Reverts a Pokémon that can, or undoes the reversion of a primal one. */
    public static void primalToggle(Pokemon pk) {
        if (isPrimal(pk)) pk.getAspects().remove("primal");
        else if (canPrimal(pk)) pk.getAspects().add("primal");
    }
}
