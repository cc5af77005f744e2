// Stand-in for Fabric API (net.fabricmc.fabric.api.event.Event): a list of listeners and an
// invoker that calls them. Not the real code; written from the mod's calls.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> combine;
    private final T invoker;

    Event(Function<List<T>, T> combine) {
        this.combine = combine;
        this.invoker = combine.apply(listeners);
    }

    public void register(T listener) { listeners.add(listener); }

    /** Calls every registered listener (the combining function decides how results merge). */
    public T invoker() { return invoker; }

    public List<T> listeners() { return listeners; }
}
