/*
 * Builds one map at class load from each attacking type to its multipliers against defending
 * types, parsed from compact "defender=value" strings. mult then multiplies the entries for every
 * defending type, and any pair not listed counts as 1.
 */
package dev.gardabex.server;

import java.util.HashMap;
import java.util.Map;

/** Tabela de tipos. 0 = imune, 0.5 = pouco eficaz, 2 = super eficaz, ausente = 1×. */
public final class TypeChart {
    private TypeChart() {}

    private static final Map<String, Map<String, Double>> CHART = new HashMap<>();

    /**
     * Splits on commas, then each pair on "=", so "rock=.5,ghost=0" becomes {rock: 0.5, ghost:
     * 0.0}; a pair with no "=" throws at kv[1]; calling row twice for the same attacker replaces
     * the whole row.
     */
    private static void row(String atk, String spec) {
        Map<String, Double> m = new HashMap<>();
        for (String part : spec.split(",")) {
            String[] kv = part.split("=");
            m.put(kv[0], Double.parseDouble(kv[1]));
        }
        CHART.put(atk, m);
    }

    static {
        row("normal",   "rock=.5,steel=.5,ghost=0");
        row("fire",     "fire=.5,water=.5,grass=2,ice=2,bug=2,rock=.5,dragon=.5,steel=2");
        row("water",    "fire=2,water=.5,grass=.5,ground=2,rock=2,dragon=.5");
        row("electric", "water=2,electric=.5,grass=.5,ground=0,flying=2,dragon=.5");
        row("grass",    "fire=.5,water=2,grass=.5,poison=.5,ground=2,flying=.5,bug=.5,rock=2,dragon=.5,steel=.5");
        row("ice",      "fire=.5,water=.5,grass=2,ice=.5,ground=2,flying=2,dragon=2,steel=.5");
        row("fighting", "normal=2,ice=2,poison=.5,flying=.5,psychic=.5,bug=.5,rock=2,ghost=0,dark=2,steel=2,fairy=.5");
        row("poison",   "grass=2,poison=.5,ground=.5,rock=.5,ghost=.5,steel=0,fairy=2");
        row("ground",   "fire=2,electric=2,grass=.5,poison=2,flying=0,bug=.5,rock=2,steel=2");
        row("flying",   "electric=.5,grass=2,fighting=2,bug=2,rock=.5,steel=.5");
        row("psychic",  "fighting=2,poison=2,psychic=.5,dark=0,steel=.5");
        row("bug",      "fire=.5,grass=2,fighting=.5,poison=.5,flying=.5,psychic=2,ghost=.5,dark=2,steel=.5,fairy=.5");
        row("rock",     "fire=2,ice=2,fighting=.5,ground=.5,flying=2,bug=2,steel=.5");
        row("ghost",    "normal=0,psychic=2,ghost=2,dark=.5");
        row("dragon",   "dragon=2,steel=.5,fairy=0");
        row("dark",     "fighting=.5,psychic=2,ghost=2,dark=.5,fairy=.5");
        row("steel",    "fire=.5,water=.5,electric=.5,ice=2,rock=2,steel=.5,fairy=2");
        row("fairy",    "fire=.5,fighting=2,poison=.5,dragon=2,dark=2,steel=.5");
    }

    /** Multiplicador de {@code atkType} contra os tipos em {@code defTypes}. Tipo de ataque desconhecido → 1× (neutro). */
    public static double mult(String atkType, Iterable<String> defTypes) {
        Map<String, Double> row = CHART.get(atkType);
        if (row == null) return 1.0;
        double r = 1.0;
        // Factors stack across defending types: fire against grass and steel gives 2 × 2 = 4, and
        // water against fire and water gives 2 × 0.5 = 1. Any 0 makes the result 0, and empty
        // defTypes returns 1. Keys match exactly, so only lowercase names are found.
        for (String d : defTypes) r *= row.getOrDefault(d, 1.0);
        return r;
    }
}
