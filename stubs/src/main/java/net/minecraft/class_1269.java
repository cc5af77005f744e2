// Stand-in for Minecraft 1.21.1 (class_1269, the answer to an interaction). Not the real code: written from the mod's calls.
package net.minecraft;

public enum class_1269 { field_5811 /* pass */, field_5814 /* fail */ }
