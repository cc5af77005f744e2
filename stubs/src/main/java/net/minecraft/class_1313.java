// Stand-in for Minecraft 1.21.1 (class_1313, what caused a move). Not the real code: written from the mod's calls.
package net.minecraft;

public enum class_1313 { field_6308 /* the entity itself */ }
