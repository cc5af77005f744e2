// Stand-in for Cobblemon Raid Dens (RaidUtils): the raid dimension and the blacklists of its config. Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.util;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

public final class RaidUtils {
    private RaidUtils() {}

    public static final class_2960 RAID_DIMENSION = class_2960.method_60655("cobblemonraiddens", "raid_dimension");
    /** Species names and ability names the config keeps out of raids. */
    public static final Set<String> BLACKLISTED_POKEMON = new HashSet<>(), BLACKLISTED_ABILITIES = new HashSet<>();

    public static boolean isRaidDimension(class_1937 level) {
        return RAID_DIMENSION.equals(level.method_27983().method_29177());
    }

    public static boolean isPokemonBlacklisted(Pokemon p) {
        return BLACKLISTED_POKEMON.contains(p.getSpecies().getName());
    }

    public static boolean isAbilityBlacklisted(Ability a) {
        return BLACKLISTED_ABILITIES.contains(a.getName());
    }
}
