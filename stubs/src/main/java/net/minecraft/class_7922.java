// Stand-in for Minecraft 1.21.1 (class_7922, a defaulted registry). Not the real code: written from the mod's calls.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {}
