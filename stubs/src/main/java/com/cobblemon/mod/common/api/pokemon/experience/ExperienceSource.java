// Stand-in for Cobblemon (ExperienceSource, where experience given to a Pokémon comes from). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.pokemon.experience;

public interface ExperienceSource {}
