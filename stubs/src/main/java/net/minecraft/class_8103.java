// Stand-in for Minecraft 1.21.1 (class_8103, the damage type tags). Not the real code: written from the mod's calls.
package net.minecraft;

public final class class_8103 {
    private class_8103() {}

    /** Damage that goes through invulnerability. */
    public static final class_6862 field_42242 = new class_6862(class_2960.method_60655("minecraft", "bypasses_invulnerability"));
}
