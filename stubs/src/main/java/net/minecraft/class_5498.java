// Stand-in for Minecraft 1.21.1 (class_5498, the camera perspective): first person, third person
// back, third person front. Not the real code: written from the mod's calls.
package net.minecraft;

public enum class_5498 { field_26664, field_26665, field_26666 }
