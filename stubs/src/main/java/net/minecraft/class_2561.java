// Stand-in for Minecraft 1.21.1 (class_2561, a chat text). Not the real code: written from the mod's calls.
package net.minecraft;

public interface class_2561 {
    class_7417 method_10851();

    /** The plain text: a translatable one reads as its key followed by its arguments. */
    String getString();

    class_5250 method_27661();

    static class_5250 method_43470(String text) { return new class_5250(() -> text); }

    static class_5250 method_43471(String key) { return new class_5250(new class_2588(key)); }

    static class_5250 method_43469(String key, Object... args) { return new class_5250(new class_2588(key, args)); }

    static class_5250 method_43473() { return method_43470(""); }
}
