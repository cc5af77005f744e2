// Stand-in for Minecraft 1.21.1 (class_1308, a mob: AI switch and navigation). Not the real code:
// written from the mod's calls.
package net.minecraft;

public class class_1308 extends class_1309 {
    private boolean aiDisabled;
    private final class_1408 navigation = new class_1408();

    public class_1308(class_1937 world) { super(world); }

    public boolean method_5987() { return aiDisabled; }
    public void method_5977(boolean off) { aiDisabled = off; }

    public class_1408 method_5942() { return navigation; }
}
