// Stand-in for Minecraft 1.21.1 (class_2168, a command source): who runs a command, at which
// permission level, and the feedback it got.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_2168 {
    private final class_3222 player;
    private final int level;
    public final List<class_2561> feedback = new ArrayList<>();

    /** player is null for the console. */
    public class_2168(class_3222 player, int level) { this.player = player; this.level = level; }

    public boolean method_9259(int required) { return level >= required; }

    public class_3222 method_44023() { return player; }

    public void method_9226(Supplier<class_2561> text, boolean broadcastToOps) { feedback.add(text.get()); }
}
