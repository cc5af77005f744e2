// Stand-in for Minecraft 1.21.1 (class_1408, a mob's navigation): where it is walking to, if anywhere.
// Not the real code: written from the mod's calls.
package net.minecraft;

public class class_1408 {
    /** The point being walked to; null when idle. */
    public class_243 target;

    /** Stops walking. */
    public void method_6340() { target = null; }
}
