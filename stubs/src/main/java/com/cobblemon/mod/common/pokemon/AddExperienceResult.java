// Stand-in for Cobblemon (AddExperienceResult, what adding experience to a Pokémon did). Not the real code: written from the mod's calls;
// the mod doesn't read it, so it carries nothing here.
package com.cobblemon.mod.common.pokemon;

public class AddExperienceResult {
    AddExperienceResult() {}
}
