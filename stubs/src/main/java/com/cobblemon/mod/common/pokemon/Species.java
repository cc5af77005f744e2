// Stand-in for Cobblemon (Species, the data shared by every Pokémon of a kind). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Species {
    private final String name;
    private final List<ElementalType> types;
    private final Map<Stat, Integer> baseStats;
    private final HashMap<Stat, Integer> evYield;
    private final int baseExperienceYield;
    private final List<FormData> forms;

    /** forms.get(0) is the standard form. */
    public Species(String name, List<ElementalType> types, Map<Stat, Integer> baseStats,
                   int baseExperienceYield, Map<Stat, Integer> evYield, List<FormData> forms) {
        this.name = name;
        this.types = List.copyOf(types);
        this.baseStats = Map.copyOf(baseStats);
        this.baseExperienceYield = baseExperienceYield;
        this.evYield = new HashMap<>(evYield);
        this.forms = List.copyOf(forms);
    }

    public String getName() { return name; }

    public Iterable<ElementalType> getTypes() { return types; }

    public int getBaseStat(Stat stat) { return baseStats.getOrDefault(stat, 1); }

    public int getBaseExperienceYield() { return baseExperienceYield; }

    public HashMap<Stat, Integer> getEvYield() { return evYield; }

    public List<FormData> getForms() { return forms; }
}
