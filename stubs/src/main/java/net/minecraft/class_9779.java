// Stand-in for Minecraft 1.21.1 (class_9779, the render tick counter): holds the frame's partial tick.
// Not the real code: written from the mod's calls.
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean ignoreFreeze);
}
