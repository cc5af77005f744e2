// Stand-in for Cobblemon (PokeBallItem, the item of a Poké Ball). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.pokeball.PokeBall;
import net.minecraft.class_1792;

public class PokeBallItem extends class_1792 {
    private final PokeBall pokeBall;

    public PokeBallItem(PokeBall pokeBall) { this.pokeBall = pokeBall; }

    public PokeBall getPokeBall() { return pokeBall; }
}
