// Stand-in for Cobblemon (SidemodExperienceSource, experience given by a side mod). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.pokemon.experience;

public record SidemodExperienceSource(String sidemodId) implements ExperienceSource {}
