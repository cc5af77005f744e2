// Stand-in for Minecraft 1.21.1 (class_1299, a kind of entity). Not the real code: written from the mod's calls.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    public final String name;

    public class_1299(String name) { this.name = name; }
}
