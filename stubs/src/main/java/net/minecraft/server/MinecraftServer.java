// Stand-in for Minecraft 1.21.1 (net.minecraft.server.MinecraftServer): a task queue run at each
// tick, a tick counter, the resource manager, one world, the players and the command dispatcher.
// The stand-in game (standin.Game) drives its ticks. Not the real server.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3300;
import net.minecraft.class_6860;

public class MinecraftServer {
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private final class_6860 resources = new class_6860() {};
    private int ticks;
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    public final List<class_3222> players = new ArrayList<>();
    public class_3218 world;

    /** Queued: runs at the start of the next tick, like a task handed to the server thread. */
    public void execute(Runnable task) { tasks.add(task); }

    public int method_3780() { return ticks; }

    public class_3300 method_34864() { return resources; }

    public void tick() {
        ticks++;
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        world.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
