// Stand-in for Minecraft 1.21.1 (class_7157, the command registry access handed to command callbacks).
package net.minecraft;

public class class_7157 {
}
