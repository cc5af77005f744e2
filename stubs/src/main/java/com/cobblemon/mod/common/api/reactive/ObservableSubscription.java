// Stand-in for Cobblemon (ObservableSubscription, one handler subscribed to an observable). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ObservableSubscription<T> {
    final Priority priority;
    final Function1<T, Unit> handler;

    ObservableSubscription(Priority priority, Function1<T, Unit> handler) {
        this.priority = priority;
        this.handler = handler;
    }
}
