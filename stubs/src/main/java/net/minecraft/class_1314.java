// Stand-in for Minecraft 1.21.1 (class_1314, a mob that walks by paths). Not the real code: written from the mod's calls.
package net.minecraft;

public class class_1314 extends class_1308 {
    public class_1314(class_1937 world) { super(world); }
}
