// Stand-in for Minecraft 1.21.1 (class_3419, a sound category). Not the real code: written from the mod's calls.
package net.minecraft;

public enum class_3419 { field_15254 }
