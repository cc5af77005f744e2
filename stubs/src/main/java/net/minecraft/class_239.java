// Stand-in for Minecraft 1.21.1 (class_239, a hit result). Not the real code: written from the mod's calls.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) { this.pos = pos; }

    public class_243 method_17784() { return pos; }

    public abstract class_240 method_17783();

    /** What was hit. */
    public enum class_240 { field_1333 /* nothing */, field_1332 /* a block */ }
}
