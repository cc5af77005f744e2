// Stand-in for Minecraft 1.21.1 (class_7172, a game option holding one value). Not the real code:
// written from the mod's calls.
package net.minecraft;

public class class_7172<T> {
    private final T value;

    public class_7172(T value) { this.value = value; }

    public T method_41753() { return value; }
}
