// Stand-in for Minecraft 1.21.1 (class_4140, a kind of brain memory). Not the real code: written from the mod's calls.
package net.minecraft;

public record class_4140<U>(String name) {}
