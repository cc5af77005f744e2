// Stand-in for Cobblemon (an observable event: subscribers run by priority). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    private record Sub<T>(Priority priority, Function1<T, Unit> handler) {}

    private final List<Sub<T>> subs = new ArrayList<>();

    public void subscribe(Priority priority, Function1<T, Unit> handler) {
        subs.add(new Sub<>(priority, handler));
        subs.sort(Comparator.comparing(Sub::priority)); // stable: same priority keeps subscription order
    }

    /** Hands the event to every subscriber, highest priority first. */
    public void post(T event) {
        for (Sub<T> s : new ArrayList<>(subs)) s.handler().invoke(event);
    }
}
