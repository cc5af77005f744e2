// Stand-in for Cobblemon (DamageCategory: physical, special or status). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.moves.categories;

/** Compared by identity against the three in DamageCategories. */
public final class DamageCategory {
    DamageCategory() {}
}
