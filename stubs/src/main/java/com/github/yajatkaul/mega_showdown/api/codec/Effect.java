// Stand-in for Mega Showdown (Effect, a form change's effect: sets the form features it is given). Not the real code: written from the mod's calls.
package com.github.yajatkaul.mega_showdown.api.codec;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.github.yajatkaul.mega_showdown.MegaShowdown;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

public class Effect {
    static { MegaShowdown.requireInstalled(); }

    private static final Map<String, Effect> EFFECTS = Map.of("mega_showdown:dynamax", new Effect());
    /** Per Pokémon, the aspect each feature set ("feature=value") gave it. */
    private static final Map<Pokemon, Map<String, String>> FEATURES = new WeakHashMap<>();

    public static Effect getEffect(String id) {
        Effect e = EFFECTS.get(id);
        if (e == null) throw new IllegalArgumentException("unknown effect " + id);
        return e;
    }

    public void applyEffects(Pokemon pk, List<String> aspects, Optional<?> other, Object source) { set(pk, aspects); }

    public void revertEffects(Pokemon pk, List<String> aspects, Optional<?> other, Object source) { set(pk, aspects); }

    /** "feature=value" gives the aspect value in place of the feature's last one; "feature=none" clears it. */
    private static void set(Pokemon pk, List<String> features) {
        Map<String, String> had = FEATURES.computeIfAbsent(pk, k -> new HashMap<>());
        for (String f : features) {
            String[] kv = f.split("=", 2);
            String old = had.remove(kv[0]);
            if (old != null) pk.getAspects().remove(old);
            if (kv.length == 2 && !kv[1].equals("none")) {
                had.put(kv[0], kv[1]);
                pk.getAspects().add(kv[1]);
            }
        }
    }
}
