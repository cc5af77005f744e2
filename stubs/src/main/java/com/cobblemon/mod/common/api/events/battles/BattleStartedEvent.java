// Stand-in for Cobblemon (BattleStartedEvent, posted when a battle is about to start). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

public final class BattleStartedEvent {
    private BattleStartedEvent() {}

    /** Before the battle starts; a canceled one does not start. */
    public static final class Pre {
        private final PokemonBattle battle;
        private boolean canceled;

        public Pre(PokemonBattle battle) { this.battle = battle; }

        public PokemonBattle getBattle() { return battle; }

        public void cancel() { canceled = true; }

        public boolean isCanceled() { return canceled; }
    }
}
