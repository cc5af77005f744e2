// Stand-in for Minecraft 1.21.1 (class_3417, the sound events); each is named by its field and
// registered in class_7923.field_41172. Not the real code: written from the mod's calls.
package net.minecraft;

public final class class_3417 {
    private class_3417() {}

    private static class_3414 of(String name) {
        class_2960 id = class_2960.method_60655("minecraft", name);
        return class_7923.field_41172.register(id, new class_3414(id));
    }

    public static final class_3414 field_14627 = of("field_14627");
    public static final class_3414 field_14706 = of("field_14706");
    public static final class_3414 field_14709 = of("field_14709");
    public static final class_3414 field_14810 = of("field_14810");
    public static final class_3414 field_14833 = of("field_14833");
    public static final class_3414 field_14840 = of("field_14840");
    public static final class_3414 field_14858 = of("field_14858");
    public static final class_3414 field_14873 = of("field_14873");
    public static final class_3414 field_14956 = of("field_14956");
    public static final class_3414 field_14970 = of("field_14970");
    public static final class_3414 field_15013 = of("field_15013");
    public static final class_3414 field_15016 = of("field_15016");
    public static final class_3414 field_15081 = of("field_15081");
    public static final class_3414 field_26980 = of("field_26980");
}
