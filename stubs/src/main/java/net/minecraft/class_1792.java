// Stand-in for Minecraft 1.21.1 (class_1792, an item kind; its id is in class_7923.field_41178).
// Not the real code: written from the mod's calls.
package net.minecraft;

public class class_1792 {
}
