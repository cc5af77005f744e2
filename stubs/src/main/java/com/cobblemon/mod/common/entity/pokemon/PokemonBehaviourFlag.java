// Stand-in for Cobblemon (PokemonBehaviourFlag, behaviour flags of a Pokémon entity). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.entity.pokemon;

public enum PokemonBehaviourFlag { FLYING }
