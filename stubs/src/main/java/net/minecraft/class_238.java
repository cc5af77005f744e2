// Stand-in for Minecraft 1.21.1 (class_238, an axis-aligned box). Not the real code: written from the mod's calls.
package net.minecraft;

public final class class_238 {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }

    /** A box of the given size centred on a point. */
    public static class_238 method_30048(class_243 c, double dx, double dy, double dz) {
        return new class_238(c.field_1352 - dx / 2, c.field_1351 - dy / 2, c.field_1350 - dz / 2,
                c.field_1352 + dx / 2, c.field_1351 + dy / 2, c.field_1350 + dz / 2);
    }

    public class_238 method_1014(double d) { return new class_238(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d); }
    public class_238 method_989(double x, double y, double z) { return new class_238(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z); }

    public boolean method_1006(class_243 p) {
        return p.field_1352 >= minX && p.field_1352 < maxX && p.field_1351 >= minY && p.field_1351 < maxY
                && p.field_1350 >= minZ && p.field_1350 < maxZ;
    }

    public boolean intersects(class_238 o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    /** Grown along a motion vector, so it covers the whole sweep. */
    public class_238 stretch(class_243 d) {
        return new class_238(minX + Math.min(0, d.field_1352), minY + Math.min(0, d.field_1351), minZ + Math.min(0, d.field_1350),
                maxX + Math.max(0, d.field_1352), maxY + Math.max(0, d.field_1351), maxZ + Math.max(0, d.field_1350));
    }
}
