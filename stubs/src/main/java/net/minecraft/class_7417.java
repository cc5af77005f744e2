// Stand-in for Minecraft 1.21.1 (class_7417, what a text holds: literal or translatable).
// Not the real code: written from the mod's calls.
package net.minecraft;

public interface class_7417 {
    String text();
}
