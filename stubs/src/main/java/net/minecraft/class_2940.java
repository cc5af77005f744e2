// Stand-in for Minecraft 1.21.1 (class_2940, the key of one synced entity value). Not the real
// code: written from the mod's calls.
package net.minecraft;

public final class class_2940<T> {
    public final String name;

    public class_2940(String name) { this.name = name; }
}
