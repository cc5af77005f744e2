// Stand-in for Minecraft 1.21.1 (class_3959, a raycast request). Not the real code: written from the mod's calls.
package net.minecraft;

public class class_3959 {
    final class_243 start, end;

    /** The stand-in's blocks are full cubes, so the shape and fluid modes change nothing. */
    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1297 entity) {
        this.start = start;
        this.end = end;
    }

    /** Which block shape stops the ray. */
    public enum class_3960 { field_17558, field_23142 }

    /** Which fluids stop the ray. */
    public enum class_242 { field_1348 }
}
