// Stand-in for Cobblemon (DamageCategories, the three damage categories). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.moves.categories;

public final class DamageCategories {
    public static final DamageCategories INSTANCE = new DamageCategories();
    private final DamageCategory physical = new DamageCategory();
    private final DamageCategory special = new DamageCategory();
    private final DamageCategory status = new DamageCategory();

    private DamageCategories() {}

    public DamageCategory getPHYSICAL() { return physical; }

    public DamageCategory getSPECIAL() { return special; }

    public DamageCategory getSTATUS() { return status; }
}
