// Stand-in for Minecraft 1.21.1 (class_2394, a particle kind to spawn). Not the real code: written from the mod's calls.
package net.minecraft;

public interface class_2394 {}
