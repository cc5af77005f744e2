// Stand-in for Minecraft 1.21.1 (class_2400, a particle type without options, itself a class_2394 to spawn).
// Not the real code: written from the mod's calls.
package net.minecraft;

public record class_2400(String name) implements class_2394 {}
