// Stand-in for Minecraft 1.21.1 (class_2398, the particle kinds); each is named by its field. Not the real code: written from the mod's calls.
package net.minecraft;

/**
 * Holds each particle kind as a record carrying only its field name; unlike Minecraft, these kinds
 * are never entered into a particle registry, so none has an id.
 */
public final class class_2398 {
    private class_2398() {}

    public static final class_2400 field_11202 = new class_2400("field_11202");
    public static final class_2400 field_11203 = new class_2400("field_11203");
    public static final class_2400 field_11204 = new class_2400("field_11204");
    public static final class_2400 field_11205 = new class_2400("field_11205");
    public static final class_2400 field_11207 = new class_2400("field_11207");
    public static final class_2400 field_11208 = new class_2400("field_11208");
    public static final class_2400 field_11211 = new class_2400("field_11211");
    public static final class_2400 field_11214 = new class_2400("field_11214");
    public static final class_2400 field_11215 = new class_2400("field_11215");
    public static final class_2400 field_11224 = new class_2400("field_11224");
    public static final class_2400 field_11227 = new class_2400("field_11227");
    public static final class_2400 field_11236 = new class_2400("field_11236");
    public static final class_2400 field_11240 = new class_2400("field_11240");
    public static final class_2400 field_11241 = new class_2400("field_11241");
    public static final class_2400 field_11242 = new class_2400("field_11242");
    public static final class_2400 field_11249 = new class_2400("field_11249");
    public static final class_2400 field_11251 = new class_2400("field_11251");
    public static final class_2400 field_17430 = new class_2400("field_17430");
    public static final class_2400 field_17741 = new class_2400("field_17741");
    public static final class_2400 field_22246 = new class_2400("field_22246");
    public static final class_2400 field_22247 = new class_2400("field_22247");
    public static final class_2400 field_28013 = new class_2400("field_28013");
    public static final class_2400 field_28479 = new class_2400("field_28479");
    public static final class_2400 field_29644 = new class_2400("field_29644");
}
