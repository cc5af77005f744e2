package dev.gardabex.server;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.moves.categories.DamageCategory;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2394;
import net.minecraft.class_2398;

/**
 * Combat profile derived once from a Cobblemon move: kind, reach, pacing and visuals.
 */
public final class MoveProfile {

    public static final int MIN_CD = 40;   // floor: ≥2 s between moves (action pacing)
    private static final int MAX_CD = 160; // ceiling: ≤8 s even for the slowest/strongest hit

    public enum Kind { MELEE, PROJECTILE, STATUS_SELF, STATUS_FOE, AREA }

    /** Built once per move name and cached. */
    public final Kind kind;
    public final double power;
    public final int cooldownTicks;     // cooldown after using the move (floored at MIN_CD)
    public final double range;          // melee reach / cast distance
    public final double projSpeed;      // projectile speed (b/tick)
    public final double projRadius;     // projectile hit radius
    public final class_2394 particle;   // visual signature
    public final MoveEffects.StatusEffect effect;      // set for status-category moves
    public final MoveEffects.Secondary secondary;      // set when a damaging move has an added effect
    public final String type;
    public String name = ""; // set at build

    private MoveProfile(Kind kind, double power, int cd, double range, double speed, double radius,
                        class_2394 particle, MoveEffects.StatusEffect effect, MoveEffects.Secondary secondary, String type) {
        this.type = type;
        this.kind = kind;
        this.power = power;
        // MAX_CD only caps the damaging path. Status cooldowns from StatusEffect reach 200, and
        // AREA adds 20 after the cap.
        this.cooldownTicks = Math.max(MIN_CD, cd);
        this.range = range;
        this.projSpeed = speed;
        this.projRadius = radius;
        this.particle = particle;
        this.effect = effect;
        this.secondary = secondary;
    }

    /** Fallback profile for "Struggle" (bare fists). */
    public static final MoveProfile STRUGGLE = new MoveProfile(Kind.MELEE, 50, 70, 3.2, 0, 0, class_2398.field_11205, null, null, "normal");
    static { STRUGGLE.name = "struggle"; }

    public boolean isStatus() { return kind == Kind.STATUS_SELF || kind == Kind.STATUS_FOE; }

    // ---------- cache + builder ----------

    private static final Map<String, MoveProfile> CACHE = new HashMap<>();
    public static MoveProfile of(Move m) {
        // Keyed by the raw move name, not key(). The built profile is shared by every user of that
        // move, so its public mutable fields must not be changed per use.
        return CACHE.computeIfAbsent(m.getName(), n -> { MoveProfile p = build(m); p.name = n; return p; });
    }

    /** "physical", "special" or "status". Default "physical". */
    public String category = "physical";
    /** Windup ticks the caster telegraphs before the move acts. */
    public int windup;
    /** Semi-invulnerable move (Fly/Bounce/Dig/Dive/Shadow Force/Phantom Force/Sky Drop). */
    public boolean semiInv;
    /** Physical AREA move of a slam type (ground, fighting, rock, steel, normal). */
    public boolean leap;
    /** AREA moves that are NOT slams splash the full impact ring (7.5); slams use 6.5. */
    public double areaRadius = 6.5;

    private static final Set<String> SEMI_INV = Set.of("fly", "bounce", "dig", "dive",
            "shadowforce", "phantomforce", "skydrop");
    private static final Set<String> SLAM_TYPES = Set.of("ground", "fighting", "rock", "steel", "normal");

    private static MoveProfile build(Move m) {
        DamageCategory cat = m.getDamageCategory();
        boolean physical = cat == DamageCategories.INSTANCE.getPHYSICAL();
        boolean special  = cat == DamageCategories.INSTANCE.getSPECIAL();
        String type = m.getType().getName();
        class_2394 particle = particleFor(type);

        // Compiled move template, or null if the move is unknown.
        MoveData.Template data = MoveData.of(m.getName());

        if (!physical && !special) {
            // Status move: self-buff/heal vs foe-debuff/inflict.
            MoveEffects.StatusEffect se = MoveEffects.statusOf(m.getName());
            // An unknown status move gets an empty effect. targetsFoe() is then false, so it
            // becomes STATUS_SELF with a 60-tick cooldown.
            if (se == null) se = new MoveEffects.StatusEffect(); // unknown → no-op status
            MoveProfile p;
            if (se.targetsFoe()) {
                // Foe-targeted status (CC / debuff), cast at range.
                p = new MoveProfile(Kind.STATUS_FOE, 0, se.cooldown(), 18, 0.85, 0.9, particle, se, null, type);
            } else {
                p = new MoveProfile(Kind.STATUS_SELF, 0, se.cooldown(), 0, 0, 0, class_2398.field_11211, se, null, type);
            }
            p.category = "status";
            return p; // windup stays 0
        }
        // Powers below 40, including 0, are treated as 40.
        double power = Math.max(m.getPower(), 40);
        MoveEffects.Secondary sec = MoveEffects.secondaryOf(m.getName(), type);
        // Cooldown ~ power: weak jab ~2s .. strong slam ~8s (floor applied by ctor).
        int cd = (int) Math.min(MAX_CD, 40 + (power - 40) * 1.0 + (sec != null ? 10 : 0));

        MoveProfile p;
        if (data != null && data.area()) {
            // Area move (Earthquake &c).
            p = new MoveProfile(Kind.AREA, power, cd + 20, 3.2, 0, 0, particle, null, sec, type);
            // Special area moves never leap, whatever their type.
            p.leap = SLAM_TYPES.contains(type) && physical;
            p.areaRadius = p.leap ? 6.5 : 7.5; // leaping slam → its landing ring; other AoEs full impact
        } else if (physical) {
            p = new MoveProfile(Kind.MELEE, power, cd, 3.2, 0, 0, particle, null, sec, type);
        } else {
            p = new MoveProfile(Kind.PROJECTILE, power, cd, 18, 0.85, 0.9, particle, null, sec, type);
        }
        p.category = physical ? "physical" : "special";
        // The semi-invulnerable check comes first, so such moves get windup 12 even if the
        // template also marks them as charging.
        if (SEMI_INV.contains(MoveEffects.key(m.getName()))) { p.semiInv = true; p.windup = 12; }
        else if (data != null && data.charge) p.windup = 16; // templates mark the two-turn moves
        return p;
    }

    /**
     * Types not listed share Struggle's particle.
     */
    private static class_2394 particleFor(String type) {
        return switch (type) {
            case "fire" -> class_2398.field_11240;
            case "water" -> class_2398.field_11241;
            case "electric" -> class_2398.field_29644;
            case "grass", "bug" -> class_2398.field_17741;
            case "ice" -> class_2398.field_28013;
            case "ghost", "dark", "poison" -> class_2398.field_22246;
            case "psychic", "fairy" -> class_2398.field_11207;
            case "ground", "rock" -> class_2398.field_17430;
            case "flying", "dragon" -> class_2398.field_11204;
            default -> class_2398.field_11205;
        };
    }
}
