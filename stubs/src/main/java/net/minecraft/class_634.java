// Stand-in for Minecraft 1.21.1 (class_634, the client's play connection handler).
package net.minecraft;

public class class_634 {
}
