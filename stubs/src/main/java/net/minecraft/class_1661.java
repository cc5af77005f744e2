// Stand-in for Minecraft 1.21.1 (class_1661, a player's inventory): 36 main slots, then 4 armor
// and the offhand. Not the real code: written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 {
    public final List<class_1799> stacks = new ArrayList<>();

    public class_1661() { for (int i = 0; i < 41; i++) stacks.add(class_1799.EMPTY); }

    public int method_5439() { return stacks.size(); }

    public class_1799 method_5438(int slot) { return stacks.get(slot); }
}
