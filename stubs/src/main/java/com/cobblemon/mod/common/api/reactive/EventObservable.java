// Stand-in for Cobblemon (an observable event: subscribers run by priority). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class EventObservable<T> {
    private final List<ObservableSubscription<T>> subs = new ArrayList<>();

    public ObservableSubscription<T> subscribe(Priority priority, Function1<T, Unit> handler) {
        ObservableSubscription<T> sub = new ObservableSubscription<>(priority, handler);
        subs.add(sub);
        subs.sort(Comparator.comparing(s -> s.priority)); // stable: same priority keeps subscription order
        return sub;
    }

    /** Hands the event to every subscriber, highest priority first. */
    public void post(T event) {
        for (ObservableSubscription<T> s : new ArrayList<>(subs)) s.handler.invoke(event);
    }
}
