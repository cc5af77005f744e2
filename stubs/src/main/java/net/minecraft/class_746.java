// Stand-in for Minecraft 1.21.1 (class_746, the client's own player). Not the real code: written from
// the mod's calls.
package net.minecraft;

public class class_746 extends class_1657 {
    public class_746(class_638 world, String name) { super(world, name); }
}
