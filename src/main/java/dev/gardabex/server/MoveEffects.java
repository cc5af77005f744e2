package dev.gardabex.server;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Static lookup tables and helpers that turn a move name into the status or secondary effects the
 * arena applies. Both tables are filled once by the static block at the bottom.
 */
public final class MoveEffects {

    private MoveEffects() {}

    /** The secondary effects a damaging move can apply on hit. */
    public record Secondary(List<MoveData.Sec> effects) {}

    /** Stat-style modifiers + status a status move applies. */
    public static final class StatusEffect {
        /** Heal fraction of max HP on use (roost/recover 0.5). */
        public double heal;
        /** Rest: full heal + sleep at self. */
        public boolean rest;
        /** Protect-style move (Protect, King's Shield, Spiky Shield, …). */
        public boolean protect;
        /** Self stat stages: +n up, -n down (Atk, Def, SpA, SpD, Spe). */
        public final int[] self = new int[5];
        /** Foe stat stages: -n down / +n up on the opponent. */
        public final int[] foe = new int[5];
        /** Foe major status to inflict; NONE if none. */
        public RtStatus inflict = RtStatus.NONE;
        /** Foe volatile status: "confusion", "leechseed", "taunt", … */
        public String vs = "";
        /** Self volatile buff: "aquaring", "focusenergy", "substitute", … */
        public String selfVs = "";
        /** Side condition: "reflect", "lightscreen", "tailwind", … */
        public String side = "";
        /** Hazard to leave on FOE's side: "stealthrock", "spikes", "toxicspikes", "stickyweb". */
        public String hazard = "";
        /** Weather to set, or "". */
        public String weather = "";
        /** Terrain to set, or "". */
        public String terrain = "";
        /** Pseudo-weather: "gravity". */
        public String pseudo = "";
        /** Special routine handled by the engine: "wish","healbell","roar","whirlwind","teleport"… */
        public String special = "";
        /** Status-powder move (Stun/Poison/Sleep Powder, Spore). */
        public boolean powder;
        /** Whether this status move targets the opponent. Derived. */
        public boolean targetsFoe() {
            // Foe-targeted means it inflicts a status, a foe volatile, a forced switch, or any foe
            // stage change. Hazard-only or side-only moves count as self-targeted here.
            if (inflict != RtStatus.NONE || !vs.isEmpty()
                    || special.equals("whirlwind") || special.equals("roar")) return true;
            for (int v : foe) if (v != 0) return true;
            return false;
        }
        /** Cooldown (ticks) ∝ how impactful — field effects + setup/hazards are slow. */
        public int cooldown() {
            // Clamped to 40..200 ticks.
            int cd;
            // Branch order decides the cooldown when several fields are set. Field effects win,
            // then volatiles/side/hazard/special, then protect, rest, heal, sleep and other
            // statuses.
            if (!weather.isEmpty() || !terrain.isEmpty() || !pseudo.isEmpty()) cd = 200;
            else if (!vs.isEmpty() || !selfVs.isEmpty() || !side.isEmpty()
                     || !hazard.isEmpty() || !special.isEmpty()) cd = 120;
            else if (protect) cd = 100;
            else if (rest) cd = 200;
            else if (heal > 0) cd = 140;
            else if (inflict == RtStatus.SLEEP) cd = 120;
            else if (inflict != RtStatus.NONE) cd = 90;
            else { int sum = 0; for (int v : self) sum += Math.max(0, v); for (int v : foe) sum += Math.max(0, -v); cd = 60 + 15 * sum; }
            // A stage sum of 10 or more would exceed 200 and is clamped.
            return Math.max(40, Math.min(200, cd));
        }
    }

    /**
     * Entries made through eff share one StatusEffect per group. Mutating a table result changes
     * it for every alias, e.g. recover and roost.
     */
    private static final Map<String, StatusEffect> STATUS = new HashMap<>();
    private static final Map<String, Secondary> SECONDARY = new HashMap<>();

    /** "Extreme Speed" → "extremespeed". */
    public static String key(String n) {
        // Lowercases with the root locale and strips everything but a-z and 0-9: "King's Shield"
        // becomes "kingsshield". Table keys and the keyed sets must use this form.
        return n.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * Status effect for a status-category move.
     *
     * <p>The {@link MoveData} template is used when the move is known; otherwise the
     * hand-tuned {@link #STATUS} table answers (null if the move is in neither).
     */
    public static StatusEffect statusOf(String move) {
        // A known template always wins. The hand table is consulted only when the template is
        // unknown. The template path builds a fresh object each call.
        MoveData.Template d = MoveData.of(move);
        if (d == null) return STATUS.get(key(move));
        StatusEffect e = new StatusEffect();
        String k = key(move);
        // Rest returns early, so any template heal, status or boosts are ignored for it.
        if (k.equals("rest")) { e.rest = true; return e; }
        e.heal = d.heal;
        boolean self = d.targetsSelf();
        for (int i = 0; i < 5; i++) {
            // Boosts land on self or foe depending on the template target. selfBoosts always go to
            // self. Both add into zeroed arrays.
            if (self) e.self[i] += d.boosts[i]; else e.foe[i] += d.boosts[i];
            e.self[i] += d.selfBoosts[i];           // self boosts on a status move
        }
        // Status and powder are applied only to foe-targeted moves.
        if (!self) { e.inflict = d.status; e.powder = d.powder; }
        // PROTECT, SIDE and HAZARD are matched against the raw template strings. FOE_VS, SELF_VS
        // and SPECIAL are matched against key() forms.
        e.protect = PROTECT.contains(d.volatileStatus);
        String vsn = key(d.volatileStatus);
        if (!self && FOE_VS.contains(vsn)) e.vs = vsn;
        if (self && SELF_VS.contains(vsn)) e.selfVs = vsn;
        // A side condition found in neither set leaves both side and hazard empty.
        if (SIDE.contains(d.sideCondition)) e.side = d.sideCondition;   // on us: screens
        if (HAZARD.contains(d.sideCondition)) e.hazard = d.sideCondition; // on foe: hazard
        e.weather = d.weather;
        e.terrain = d.terrain;
        if (d.pseudoWeather.equals("gravity")) e.pseudo = "gravity";
        // Special is chosen by the move's own key, not by any template field.
        if (SPECIAL.contains(k)) e.special = k;
        return e;
    }

    /** Secondary effect per the compiled template / table. */
    public static Secondary secondaryOf(String move, String type) {
        // The compiled templates carry the full secondary-effect set, so they win.
        MoveData.Template d = MoveData.of(move);
        // With a template, an empty secondary list yields null even if the hand table has an entry
        // for that move.
        if (d != null) return d.secs.isEmpty() ? null : new Secondary(d.secs);
        return SECONDARY.get(key(move));
    }

    /**
     * Spec format "atk+1,spe+1". The first three characters pick the stat and the rest is the
     * signed amount, so "def-1" sets arr[DEF] = -1. Any unrecognised prefix falls to SPE. A token
     * shorter than three characters throws. A repeated stat overwrites rather than adds.
     */
    private static void parse(int[] arr, String spec) {
        for (String t : spec.split(",")) {
            t = t.trim();
            int idx = switch (t.substring(0, 3)) { case "atk" -> ATK; case "def" -> DEF; case "spa" -> SPA; case "spd" -> SPD; default -> SPE; };
            arr[idx] = Integer.parseInt(t.substring(3).replace("+", ""));
        }
    }

    /**
     * All listed names map to the same new instance. A name registered again later replaces its
     * earlier entry.
     */
    private static StatusEffect eff(String names) {
        StatusEffect e = new StatusEffect();
        for (String n : names.split(",")) STATUS.put(n.trim(), e);
        return e;
    }
    private static void heal(String names, double f) { eff(names).heal = f; }
    private static void buff(String names, String spec) { parse(eff(names).self, spec); }
    private static void debuff(String names, String spec) { parse(eff(names).foe, spec); }
    private static void inflict(String names, RtStatus s, boolean powder) { StatusEffect e = eff(names); e.inflict = s; e.powder = powder; }
    /**
     * One shared Secondary per group, carrying only the status and its chance.
     */
    private static void sec(String names, RtStatus s, double chance) {
        Secondary sec = new Secondary(List.of(new MoveData.Sec(chance, s, new int[5], new int[5], "")));
        for (String n : names.split(",")) SECONDARY.put(n.trim(), sec);
    }

    // The template volatiles recognised for the engine's status machinery.
    private static final Set<String> PROTECT = Set.of("protect","kingsshield","spikyshield","banefulbunker","obstruct","silktrap","burningbulwark","maxguard");
    /**
     * Entries are key() forms of volatile names.
     */
    private static final Set<String> FOE_VS = Set.of("confusion","leechseed","taunt","attract","torment","encore","disable","yawn");
    private static final Set<String> SELF_VS = Set.of("focusenergy","aquaring","ingrain","substitute","magnetrise","endure","laserfocus","dragoncheer");
    private static final Set<String> SIDE = Set.of("reflect","lightscreen","auroraveil","tailwind","safeguard","mist","luckychant");
    private static final Set<String> HAZARD = Set.of("spikes","stealthrock","toxicspikes","stickyweb");
    private static final Set<String> SPECIAL = Set.of("wish","healbell","aromatherapy","haze","bellydrum","teleport","whirlwind","roar","refresh","purify","transform");

    // 0 Ata, 1 Def, 2 AtkEsp, 3 DefEsp, 4 Vel
    public static final int ATK = 0, DEF = 1, SPA = 2, SPD = 3, SPE = 4;
    /**
     * Indexed by ATK..SPE, so it must keep the same order as the self/foe stage arrays.
     */
    public static final String[] STAT_NAMES = {"Ataque","Defesa","Atq. Esp.","Def. Esp.","Velocidade"};

    static {
        // ---- recovery ----
        heal("recover,roost,softboiled,slackoff,milkdrink,moonlight,morningsun,synthesis,shoreup,healorder", 0.5);
        // Only the rest flag is set. cooldown() puts it at 200.
        eff("rest").rest = true;
        // ---- self stat boosts ----
        buff("swordsdance", "atk+2");
        buff("dragondance", "atk+1,spe+1");
        buff("nastyplot", "spa+2");
        buff("calmmind", "spa+1,spd+1");
        buff("bulkup", "atk+1,def+1");
        buff("irondefense", "def+2");
        buff("amnesia", "spd+2");
        buff("agility,rockpolish", "spe+2");
        buff("harden,defensecurl,withdraw", "def+1");
        buff("acidarmor,barrier", "def+2");
        buff("growth", "atk+1,spa+1");
        buff("howl,meditate,sharpen", "atk+1");
        buff("coil", "atk+1,def+1");
        buff("cosmicpower", "def+1,spd+1");
        buff("quiverdance", "spa+1,spd+1,spe+1");
        // Negative self stages are stored, but cooldown() does not count them.
        buff("shellsmash", "atk+2,spa+2,spe+2,def-1,spd-1");
        buff("workup", "atk+1,spa+1");
        buff("tailglow", "spa+3");
        // ---- foe stat drops ----
        debuff("growl", "atk-1");
        debuff("charm,featherdance", "atk-2");
        debuff("leer,tailwhip", "def-1");
        debuff("screech", "def-2");
        debuff("scaryface,stringshot,cottonspore", "spe-2");
        debuff("metalsound,faketears", "spd-2");
        debuff("confide,captivate", "spa-1");
        debuff("eerieimpulse", "spa-2");
        debuff("tickle", "atk-1,def-1");
        // ---- inflict main status on foe ----
        inflict("thunderwave,glare,nuzzle", RtStatus.PARALYSIS, false);
        inflict("stunspore", RtStatus.PARALYSIS, true);
        inflict("willowisp", RtStatus.BURN, false);
        inflict("toxic,poisongas,toxicthread", RtStatus.POISON, false);
        inflict("poisonpowder", RtStatus.POISON, true);
        inflict("hypnosis,sing,lovelykiss,grasswhistle,darkvoid,yawn", RtStatus.SLEEP, false);
        inflict("sleeppowder,spore", RtStatus.SLEEP, true);
        // ---- secondary effects on damaging moves ----
        sec("lavaplume,searingshot,scald,sacredfire", RtStatus.BURN, 0.30);
        sec("inferno", RtStatus.BURN, 1.00);
        sec("thunder,spark,discharge,lick,bodyslam,dragonbreath,forcepalm", RtStatus.PARALYSIS, 0.30);
        sec("nuzzle,zapcannon", RtStatus.PARALYSIS, 1.00);
        sec("poisonsting,sludgebomb,sludge,poisonjab,gunkshot", RtStatus.POISON, 0.30);
        sec("smog", RtStatus.POISON, 0.40);
        sec("poisonfang", RtStatus.POISON, 0.50);
        sec("icebeam,blizzard,icepunch,powdersnow,icefang", RtStatus.FREEZE, 0.10);
    }
}
