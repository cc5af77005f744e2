// Stand-in for Cobblemon Raid Dens (WithChanceEvent, nested events run with a chance). Not the real code: written from the gardabex mod's calls.
package com.necro.raid.dens.common.showdown.events;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public record WithChanceEvent(float chance, List<AbstractEvent> events) implements AbstractEvent {
    @Override public void execute(RaidEventContext ctx) {
        if (ThreadLocalRandom.current().nextFloat() < chance) for (AbstractEvent e : events) e.execute(ctx);
    }
}
