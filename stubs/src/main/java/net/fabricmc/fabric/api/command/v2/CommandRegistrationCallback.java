// Stand-in for Fabric API (CommandRegistrationCallback): the stand-in server fires it once with its
// command dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_7157;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(CommandRegistrationCallback.class,
            ls -> (d, reg, env) -> { for (CommandRegistrationCallback l : ls) l.register(d, reg, env); });

    void register(CommandDispatcher<class_2168> dispatcher, class_7157 registries, class_2170.class_5364 environment);
}
