// Stand-in for Minecraft 1.21.1 (class_3966, an entity hit), as the interaction callbacks pass it.
package net.minecraft;

public class class_3966 {
}
