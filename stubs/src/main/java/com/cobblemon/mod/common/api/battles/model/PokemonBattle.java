// Stand-in for Cobblemon (PokemonBattle, a battle between actors). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleFormat;
import java.util.List;

public class PokemonBattle {
    private final BattleFormat format;
    private final List<BattleActor> actors;

    public PokemonBattle(BattleFormat format, List<BattleActor> actors) {
        this.format = format;
        this.actors = List.copyOf(actors);
    }

    public Iterable<BattleActor> getActors() { return actors; }

    public BattleFormat getFormat() { return format; }

    /** Showdown instructions written into this battle (used by the raid mod's stand-in; no Showdown runs them). */
    public final List<String> showdownActions = new java.util.ArrayList<>();

    public void writeShowdownAction(String... lines) { showdownActions.addAll(List.of(lines)); }
}
