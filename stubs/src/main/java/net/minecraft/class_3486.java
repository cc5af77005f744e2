// Stand-in for Minecraft 1.21.1 (class_3486, the fluid tags). Not the real code: written from the mod's calls.
package net.minecraft;

public final class class_3486 {
    private class_3486() {}

    public static final class_6862 field_15517 = new class_6862(class_2960.method_60655("minecraft", "water"));
}
