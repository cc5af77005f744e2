// Stand-in for Minecraft 1.21.1 (class_1268, a hand), as the interaction callbacks pass it.
package net.minecraft;

public enum class_1268 { field_5808, field_5810 }
