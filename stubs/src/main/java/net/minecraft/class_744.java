// Stand-in for Minecraft 1.21.1 (class_744, the player's movement input). Not the real code: written
// from the mod's calls.
package net.minecraft;

public class class_744 {
    /** Sideways (left positive) and forward movement, -1..1. */
    public float field_3905, field_3907;
    /** Forward, back, left, right, jump and sneak held. */
    public boolean field_3910, field_3909, field_3908, field_3906, field_3904, field_3903;
}
