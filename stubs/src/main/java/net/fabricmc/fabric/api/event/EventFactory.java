// Stand-in for Fabric API (net.fabricmc.fabric.api.event.EventFactory). Not the real code.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {}

    /** The invoker gets the live listener list, so listeners registered later are called too. */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<List<T>, T> invoker) {
        return new Event<>(invoker);
    }
}
