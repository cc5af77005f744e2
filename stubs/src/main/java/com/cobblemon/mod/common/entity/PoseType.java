// Stand-in for Cobblemon (PoseType, the pose a Pokémon entity shows). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.entity;

public enum PoseType { STAND, WALK, FLY, HOVER, SWIM, FLOAT }
