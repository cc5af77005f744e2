// Stand-in for Minecraft 1.21.1 (class_2378, a registry): ids to entries and back. Not the real
// code: written from the mod's calls.
package net.minecraft;

public interface class_2378<T> {
    <V extends T> V register(class_2960 id, V entry);

    /** The id of an entry, or null when it is not registered. */
    class_2960 method_10221(T entry);

    /** The entry of an id, or null. */
    T method_10223(class_2960 id);
}
