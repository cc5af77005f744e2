// Stand-in for Minecraft 1.21.1 (class_2960, an identifier "namespace:path"). Not the real code:
// written from the mod's calls.
package net.minecraft;

public record class_2960(String namespace, String path) {
    public class_2960 {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+"))
            throw new IllegalArgumentException("bad identifier " + namespace + ":" + path);
    }

    public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }

    /** "ns:path" or "path" (namespace minecraft); null when not a valid identifier. */
    public static class_2960 method_12829(String s) {
        int i = s.indexOf(':');
        try {
            return i < 0 ? new class_2960("minecraft", s) : new class_2960(s.substring(0, i), s.substring(i + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String method_12836() { return namespace; }

    public String method_12832() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
}
