// Stand-in for Cobblemon (PokeBall, a kind of Poké Ball and its catch rate). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.pokeball;

import com.cobblemon.mod.common.item.PokeBallItem;

public class PokeBall {
    private final double catchRate;
    private final PokeBallItem item = new PokeBallItem(this);

    /** catchRate multiplies the chance to catch (1 for a plain Poké Ball). */
    public PokeBall(double catchRate) { this.catchRate = catchRate; }

    public double getCatchRate() { return catchRate; }

    public PokeBallItem item() { return item; }
}
