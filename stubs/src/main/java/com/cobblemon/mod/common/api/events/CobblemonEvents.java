// Stand-in for Cobblemon (CobblemonEvents, the event observables). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.reactive.CancelableObservable;

public final class CobblemonEvents {
    private CobblemonEvents() {}

    public static final CancelableObservable<BattleStartedEvent.Pre> BATTLE_STARTED_PRE = new CancelableObservable<>();
}
