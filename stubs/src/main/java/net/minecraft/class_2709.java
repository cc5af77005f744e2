// Stand-in for Minecraft 1.21.1 (class_2709, the relative parts of a teleport); the mod passes none.
// Not the real code: written from the mod's calls.
package net.minecraft;

public enum class_2709 {}
