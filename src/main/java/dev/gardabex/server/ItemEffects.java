package dev.gardabex.server;

import java.util.HashMap;
import java.util.Map;

/** Efeitos de uso dos itens por path (cura, cura de status, PP, boosts). */
public final class ItemEffects {

    private ItemEffects() {}

    /**
     * One Effect can serve several items, because add() maps every comma-separated name to the
     * same instance. Changing a field changes all of them.
     */
    public static final class Effect {
        public int healHp;            // cura fixa de HP
        public double healFrac;       // fração do HP máximo (1 = cheio)
        public RtStatus cure = RtStatus.NONE;   // remove esse status
        public boolean cureAll;       // remove qualquer status
        public double revive;         // reanima com essa fração do HP
        /**
         * Also set by "max_elixir" together with ppAll.
         */
        public int pp;                // restaura PP do golpe (-1 = tudo)
        public boolean ppAll;         // restaura PP de todos os golpes
        /**
         * Indices 0..4 follow the atk, def, spa, spd, spe order that MoveData uses for boost
         * arrays.
         */
        public int stat = -1;         // índice de stat do boost
        public int stage;             // estágios do boost X
    }

    /**
     * Written only by the static block below and read-only afterwards.
     */
    private static final Map<String, Effect> MAP = new HashMap<>();

    static {
        add("potion").healHp = 20;
        add("super_potion").healHp = 60;
        add("hyper_potion").healHp = 120;
        add("max_potion").healFrac = 1.0;
        Effect fr = add("full_restore"); fr.healFrac = 1.0; fr.cureAll = true;
        add("oran_berry").healHp = 10;
        add("sitrus_berry").healFrac = 0.25;
        add("revive").revive = 0.5;
        add("max_revive").revive = 1.0;
        add("full_heal,lum_berry").cureAll = true;
        add("antidote,pecha_berry").cure = RtStatus.POISON;
        add("awakening,chesto_berry").cure = RtStatus.SLEEP;
        add("burn_heal,rawst_berry").cure = RtStatus.BURN;
        add("ice_heal,aspear_berry").cure = RtStatus.FREEZE;
        add("paralyze_heal,cheri_berry").cure = RtStatus.PARALYSIS;
        add("ether").pp = 10;
        add("max_ether").pp = -1;
        add("leppa_berry").pp = 10;
        Effect el = add("elixir"); el.pp = 10; el.ppAll = true;
        Effect mel = add("max_elixir"); mel.pp = -1; mel.ppAll = true;
        Effect x;
        x = add("x_attack");  x.stat = MoveEffects.ATK; x.stage = 2;
        x = add("x_defence"); x.stat = MoveEffects.DEF; x.stage = 2;
        x = add("x_special_attack"); x.stat = MoveEffects.SPA; x.stage = 2;
        x = add("x_special_defence"); x.stat = MoveEffects.SPD; x.stage = 2;
        x = add("x_speed");   x.stat = MoveEffects.SPE; x.stage = 2;
    }

    public static Effect of(String path) {
        // Returns null for items with no entry.
        return MAP.get(path);
    }

    private static Effect add(String names) {
        Effect e = new Effect();
        // Names are trimmed, and a repeated name replaces the earlier mapping.
        for (String n : names.split(",")) MAP.put(n.trim(), e);
        return e;
    }
}
