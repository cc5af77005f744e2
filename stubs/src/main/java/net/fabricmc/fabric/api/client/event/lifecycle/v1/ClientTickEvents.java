// Stand-in for Fabric API (ClientTickEvents): fired at the start and end of every stand-in client tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;

public final class ClientTickEvents {
    private ClientTickEvents() {}

    public static final Event<StartTick> START_CLIENT_TICK = EventFactory.createArrayBacked(StartTick.class,
            ls -> c -> { for (StartTick l : ls) l.onStartTick(c); });

    public static final Event<EndTick> END_CLIENT_TICK = EventFactory.createArrayBacked(EndTick.class,
            ls -> c -> { for (EndTick l : ls) l.onEndTick(c); });

    public interface StartTick { void onStartTick(class_310 client); }

    public interface EndTick { void onEndTick(class_310 client); }
}
