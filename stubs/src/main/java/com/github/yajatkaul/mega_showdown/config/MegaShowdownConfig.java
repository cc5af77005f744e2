// Stand-in for Mega Showdown (MegaShowdownConfig, its settings). Not the real code: written from the mod's calls.
package com.github.yajatkaul.mega_showdown.config;

public final class MegaShowdownConfig {
    private MegaShowdownConfig() {}

    /** How many times bigger a Dynamaxed Pokémon grows. */
    public static float dynamaxScaleFactor = 4f;
}
