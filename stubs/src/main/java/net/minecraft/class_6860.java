// Stand-in for Minecraft 1.21.1 (class_6860, the lifecycled resource manager the server reloads its data packs with).
// Not the real code: written from the mod's calls.
package net.minecraft;

public interface class_6860 extends class_3300 {}
