// Stand-in for Cobblemon (Stats, the six permanent stats). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.pokemon.stats;

public enum Stats implements Stat {
    HP("hp"), ATTACK("atk"), DEFENCE("def"), SPECIAL_ATTACK("spa"), SPECIAL_DEFENCE("spd"), SPEED("spe");

    private final String showdownId;

    Stats(String showdownId) { this.showdownId = showdownId; }

    @Override public String getShowdownId() { return showdownId; }
}
