// Stand-in for Minecraft 1.21.1 (class_8710, a custom payload with its typed id class_9154, and
// class_9155, a payload type: its id with its codec).
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    record class_9154<T extends class_8710>(class_2960 comp_2242) {}

    record class_9155<B, T extends class_8710>(class_9154<T> id, class_9139<B, T> codec) {}
}
