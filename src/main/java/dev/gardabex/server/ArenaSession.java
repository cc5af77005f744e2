/*
 * Runs one real-time Pokemon battle for a server player. The fielded Pokemon are taken off their
 * normal AI, the player's Pokemon is driven from client input, AI runs for allies and foes, and
 * each move resolves as a melee lunge, a projectile, an area blast or a self effect. tick() is the
 * heartbeat: it checks end conditions, capture, raid bookkeeping and foe replacement, then
 * transformations, statuses, fields, steering, AI, projectiles and the two delayed queues, and
 * finally the HUD. Weather and terrain are mirrored to a PvP peer. Raid sessions share one boss
 * through a group whose driver alone runs its AI, statuses and turn timer. end() is the single
 * exit and undoes every lock, transformation and despawner swap it made.
 */
package dev.gardabex.server;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.CobblemonMemories;
import com.cobblemon.mod.common.api.entity.Despawner;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource;
import com.cobblemon.mod.common.api.pokemon.stats.SidemodEvSource;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonBehaviourFlag;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.entity.pokemon.effects.TransformEffect;
import com.cobblemon.mod.common.item.PokeBallItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import dev.gardabex.Cfg;
import dev.gardabex.net.Net;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import kotlin.Unit;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2709;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4095;
import net.minecraft.class_7923;

/** One live PvE fight: takes over the player, drives both Pokemon, runs the AI. */
public final class ArenaSession {

    /**
     * Only the constructor adds the starting foe to foes, and it does so for WILD, TRAINER and
     * RAID. PvP sessions keep foes empty and reach their enemies through the peer. PVP_GUEST also
     * skips the opening separate() kick. WILD is the only mode that allows ball throws, and
     * TRAINER is the only mode whose surviving foes are removed at end instead of released.
     */
    public enum Mode { WILD, TRAINER, PVP_HOST, PVP_GUEST, RAID }

    private static final int   SWAP_COOLDOWN = 60;
    /**
     * Item cooldown in ticks. useItem shows it to the player as seconds by dividing the remaining
     * ticks by 20.
     */
    private static final int   ITEM_CD        = 60;
    private static final double DAMAGE_SCALE  = 1.3;
    private static final int   GRACE_TICKS    = 24;
    /**
     * Target distance between the two Pokemon at the start. separate() splits whatever is missing
     * between both sides.
     */
    private static final double START_GAP     = 10.0;
    /**
     * Ticks between dodges. With 20 ticks per second as in the HUD messages, 30 ticks is 1.5 s.
     */
    private static final int    DODGE_CD      = 30;
    /**
     * Invulnerable ticks after a dodge. Protect reuses this value and grants three times as many
     * (24).
     */
    private static final int    DODGE_IFRAMES = 8;
    /**
     * Horizontal kick strength of a dodge, applied to a unit direction vector.
     */
    private static final double DODGE_POWER   = 0.9;
    /**
     * Maximum distance from own Pokemon to the current foe. tick() compares it squared. Past it,
     * PvP ends, and PvE moves own Pokemon back to LEASH - 4 = 44 blocks from the foe.
     */
    private static final double LEASH         = 48.0;

    /**
     * The controlled player. Every message, packet, inventory lookup and the raid and RCT bridges
     * go through this handle.
     */
    public final class_3222 player;
    private final class_3218 world;
    /**
     * own is the Pokemon the player steers, ally is the second one in doubles, and foe is the
     * player's current attack target. foe can point at a peer's Pokemon in PvP and is changed by
     * retarget(), toggleLock() and sendNextFoe().
     */
    private Combatant own, foe, ally;
    /**
     * Live PvE enemies. Removed entities are pruned each tick, and the list emptying triggers the
     * next trainer Pokemon or a win.
     */
    private final List<Combatant> foes = new ArrayList<>();
    /** Per-Pokemon combatant snapshots. */
    private final Map<Pokemon, Combatant> ownCache = new HashMap<>();
    /**
     * Order matters here: swap() cycles through it, onFaint picks the first healthy member, revive
     * restores the first fainted one, and the HUD reports the index of own.
     */
    private final List<Pokemon> party;
    /**
     * Unrevealed trainer Pokemon, polled from the front. Fainted or unspawnable entries are
     * skipped.
     */
    private final Deque<Pokemon> foeReserve = new ArrayDeque<>();
    /**
     * Foes fainted in this fight. rewards() pays experience and EVs for each entry, and an empty
     * list means no rewards.
     */
    private final List<Pokemon> defeated = new ArrayList<>();
    /**
     * This session's shots. Each one advances in tick() and is dropped once its tick returns true.
     * A PvP peer also scans them through allProjectiles() to dodge.
     */
    private final List<Projectile> projectiles = new ArrayList<>();
    /**
     * Pending melee hit checks. tick() runs each entry once its tick is reached and does not
     * itself check the ended flag.
     */
    private final List<Delayed> delayed = new ArrayList<>();
    /** Delayed animation beats (windups); skipped once the battle has ended. */
    private final List<Delayed> fxQueue = new ArrayList<>();
    /**
     * The opposing session in PvP, or null. A non-null peer switches enemies(), tell(), weather,
     * terrain and the end result to shared behaviour.
     */
    private ArenaSession peer;
    /** One session per raid player; driver steers the shared foe and keeps AI. */
    private RaidGroup group;

    /**
     * The tick at which the opening hold ends. Before it, moves, items, mega and dynamax are
     * refused and the AI only faces its target.
     */
    private long graceUntil;
    /**
     * Tick after which the next dodge is allowed.
     */
    private long dodgeReadyAt;
    /**
     * Tick after which the next battle item is allowed.
     */
    private long itemReadyAt;
    /**
     * steerOwn keeps own facing the camera yaw until this tick, which use() sets 30 ticks after
     * each of own's casts.
     */
    private long aimFaceUntil;
    /**
     * Makes sure the start cue is played only once.
     */
    private boolean graceAnnounced;
    /**
     * The Pokemon that mega evolved in this fight, or null. Non-null blocks a second mega and a
     * dynamax, and end() reverts it.
     */
    private Pokemon megaPokemon;
    /**
     * The dynamaxed combatant while the form is active. dynaUsed stays true after it ends, so one
     * transformation per fight covers both mega and dynamax.
     */
    private Combatant dynaC;
    private boolean dynaUsed, dynaGmax, dynaWarned;
    /**
     * Pokemon reverted to primal form during this fight. They are skipped by later checks and
     * toggled back by revertPrimals at end.
     */
    private final List<Pokemon> primals = new ArrayList<>();
    private static final boolean REQUIRE_POWER_SPOT = false;
    /**
     * Dynamax length in ticks, 30 s at 20 ticks per second.
     */
    private static final int DMAX_TICKS = 600;
    /**
     * Damage multiplier for moves used while dynamaxed. Struggle does not get it.
     */
    private static final double DMAX_DAMAGE = 1.25;
    /**
     * After a thrown ball makes the wild foe vanish, foeGone waits until this tick (260 ticks
     * later) for capture to resolve before respawning the foe or ending.
     */
    private long captureUntil;

    /** Ball throw cooldown, and the assisted ball being steered toward its target. */
    private long ballReadyAt;
    /**
     * Set by throwBall and consumed by foeGone, which turns it into the captureUntil window.
     */
    private boolean ballThrown;
    /**
     * The ball currently being guided. It is null for unassisted throws and once steerBall stops
     * guidance.
     */
    private EmptyPokeBallEntity ball;
    /**
     * The combatant the guided ball leads toward; throwBall sets it to the foe at throw time.
     */
    private Combatant ballTarget;
    /** Live thrown balls. */
    private final List<EmptyPokeBallEntity> thrown = new ArrayList<>();
    /** Last tracked position per live ball. */
    private final Map<EmptyPokeBallEntity, class_243> thrownPos = new HashMap<>();

    /**
     * One random source for AI timing, dodge rolls, accuracy, crits, damage spread and status
     * durations.
     */
    private final Random rng = new Random();
    private final Mode mode;
    /** Non-null RAID mode: the live raid this session plays inside. */
    private Object raid;
    /**
     * raidNoAi re-disables the boss's AI when it is released at end. raidDown is set once the raid
     * bar is empty and then stops all play in this session. allFainted records a loss by wipeout
     * for the raid and RCT reports.
     */
    private boolean raidNoAi, raidDown, allFainted;
    /** Linked RCT mob; notified of the player's outcome on end. */
    private Object rctMob;
    /**
     * The foe's last seen position while it was in the world, used by respawnFoe to send it back
     * out at the same place.
     */
    private class_243 lastFoePos;
    /**
     * Original despawners of unowned fighters that lock() swapped out, keyed by entity, so
     * unlock() can put them back.
     */
    private final Map<PokemonEntity, Despawner<PokemonEntity>> savedDespawners = new HashMap<>();
    /**
     * Replacement despawner that never asks for despawn and ignores tracking.
     */
    private static final Despawner<PokemonEntity> NEVER_DESPAWN = new Despawner<PokemonEntity>() {
        @Override
        public void beginTracking(PokemonEntity e) {}
        @Override
        public boolean shouldDespawn(PokemonEntity e) { return false; }
    };
    /**
     * Lock-on state, toggled by toggleLock. While set, moves and assisted balls aim at foe, and
     * own faces the camera yaw.
     */
    private boolean locked;
    /**
     * Previous tick's flying state, used to detect landing out of stamina.
     */
    private boolean prevFlying;
    /**
     * Set first thing in end() and checked by nearly every entry point, so calls after the fight
     * are ignored.
     */
    private boolean ended;

    /**
     * Forward and strafe axes from the client, each in [-1, 1].
     */
    private float inF, inS;
    private boolean inJump;
    /**
     * Camera yaw, pitch and orbit distance reported by the client. The defaults come from the
     * player's own view at creation.
     */
    private float camYaw, camPitch, camDist = 5.5f;
    /**
     * Player position at creation; holdPlayer keeps the player within 1.5 blocks of it.
     */
    private final class_243 anchor;
    /**
     * Tick after which swap() is allowed again.
     */
    private long swapReadyAt;
    private String trainerName = "";
    /**
     * Doubles flag; refillAlly only refills the ally spot when it is set.
     */
    private boolean doubles;

    /** Battle fields: weather/terrain (shared with the peer), hazards that bite by proximity. */
    private String weather = "";
    private String terrain = "";
    private long weatherUntil, terrainUntil;
    /**
     * A hazard lies where its caster aimed and lasts until the given tick. It is removed early if
     * its caster's entity leaves.
     */
    private record Hazard(String kind, class_243 pos, long until, Combatant caster) {}
    private final List<Hazard> hazards = new ArrayList<>();
    /**
     * Last tick each combatant was bitten by any hazard, enforcing the 24-tick gap in tickHazards.
     */
    private final Map<Combatant, Long> hazardCd = new HashMap<>();

    /** Links this session to a raid and its player group. */
    public void setRaid(Object r, boolean noAi, RaidGroup g) { this.raid = r; this.raidNoAi = noAi; this.group = g; }
    public boolean isEnded() { return ended; }
    /** True if {@code c} is this session's own or ally Pokemon. */
    public boolean owns(Combatant c) { return c == own || c == ally; }
    /** Still fighting: own, ally, a foe, or a Pokemon the PvP peer or a raid partner fields. */
    private boolean onField(Combatant c) {
        // applyHit checks both attacker and target with this. A shot or swing landing after a
        // swap, recall or faint falls through because neither combatant is on any list any more.
        return owns(c) || foes.contains(c) || peer != null && peer.owns(c) || group != null && group.ownerOf(c) != null;
    }
    /** Adds this session's alive own/ally combatants to {@code l}. */
    public void collectAlive(List<Combatant> l) { addAlive(l, own); addAlive(l, ally); }

    /**
     * A session without a raid group counts as driver, so PvE and PvP code paths run their AI and
     * timers unchanged.
     */
    private boolean isDriver() { return group == null || group.driver() == this; }

    /** Script hooks; all no-op once the battle ended. */
    public void scriptBossStage(int stat, int delta) { if (!ended) changeStage(foe, stat, delta); }
    /** Changes a stat stage on the whole player side. */
    public void scriptOwnStage(int stat, int delta) {
        // Stages go to own and, in doubles, ally. The peer and raid partners are not touched.
        if (ended) return;
        changeStage(own, stat, delta);
        if (ally != null) changeStage(ally, stat, delta);
    }
    /**
     * Resets only negative stat stages to 0 and cures the current status. Positive boosts survive.
     * A null combatant is ignored, which covers a missing ally.
     */
    private void clearNegative(Combatant c) {
        if (c == null) return;
        for (int i = 0; i < c.stages.length; i++) if (c.stages[i] < 0) c.stages[i] = 0;
        if (c.status != RtStatus.NONE) c.clearStatus(world.method_8510());
    }
    /**
     * Script hook that removes the boss's stat drops and status.
     */
    public void scriptResetBoss() { if (!ended) clearNegative(foe); }
    public void scriptResetOwn() {
        if (ended) return;
        clearNegative(own);
        clearNegative(ally);
    }
    /**
     * Weather and terrain go through the same setters as moves, so unknown weather ids do nothing
     * and the field is mirrored to a peer.
     */
    public void scriptWeather(String w) { if (!ended) setWeather(w, world.method_8510()); }
    public void scriptTerrain(String t) { if (!ended) setTerrain(t, world.method_8510()); }
    /** Shield on/off, announced to the whole raid group. */
    public void scriptShield(boolean on) {
        if (ended) return;
        // The shield flag divides incoming move damage by 1.5 in applyHit (100 becomes 66).
        foe.shield = on;
        class_2561 m = class_2561.method_43471(
                on ? "gardabex.msg.raid_escudo_on" : "gardabex.msg.raid_escudo_off");
        // Solo sessions tell only their player and PvP peer. In a group, each session's tell is
        // used, and the list is copied first.
        if (group == null) tell(m, true);
        else for (ArenaSession s : new ArrayList<>(group.sessions)) s.tell(m, true);
    }
    /** Boss uses the named move from its own slots on its nearest target. */
    public void scriptBossMove(String name) {
        // Does nothing after the raid bar emptied or with a null name.
        if (ended || raidDown || name == null) return;
        // In a group the boss aims at every player's Pokemon, otherwise at this session's own and
        // ally.
        List<Combatant> ts = group != null ? group.players() : enemiesOf();
        Combatant t = nearest(ts, foe);
        if (t == null || t.entity == null || foe.entity == null) return;
        // Both sides are normalized before comparing. The wanted name is lowercased with
        // underscores and spaces removed ("Dragon_Claw" becomes "dragonclaw"). Move names are
        // lowercased with underscores stripped. Only the first matching slot fires.
        String want = name.toLowerCase().replace("_", "").replace(" ", "");
        for (int sl = 0; sl < 4; sl++) {
            if (foe.move(sl) == null) continue;
            if (!foe.move(sl).getName().toLowerCase().replace("_", "").equals(want)) continue;
            // The aim is the offset from the boss's body centre to the target's, both taken at
            // half entity height.
            class_243 aim = t.entity.method_19538()
                    .method_1031(0, t.entity.method_17682() * 0.5, 0)
                    .method_1020(foe.entity.method_19538().method_1031(0, foe.entity.method_17682() * 0.5, 0));
            use(foe, t, sl, aim);
            return;
        }
    }

    /** This session's live own and ally. */
    private List<Combatant> enemiesOf() {
        // The list is sized for the two player-side slots. Only live, non-fainted combatants are
        // added, so it can be empty.
        List<Combatant> l = new ArrayList<>(2);
        addAlive(l, own);
        addAlive(l, ally);
        return l;
    }

    /** Links an RCT mob; it gets the player's outcome in {@link #end}. */
    public void setRctMob(Object m) { this.rctMob = m; }

    /**
     * Building a session takes over the battle at once, so the caller must already have both
     * entities spawned. own and foe must be non-null with live entities, because lock, wake and
     * separate dereference them.
     */
    public ArenaSession(class_3222 player, Combatant own, Combatant foe, List<Pokemon> party, Mode mode) {
        this.player = player;
        this.world = player.method_51469();
        this.camYaw = player.method_36454();
        this.camPitch = player.method_36455();
        this.anchor = player.method_19538();
        this.own = own;
        this.foe = foe;
        this.party = party;
        this.mode = mode;
        // PvP modes leave foes empty; their enemies come from the peer's own and ally.
        if (mode == Mode.WILD || mode == Mode.TRAINER || mode == Mode.RAID) foes.add(foe);
        // Seeds the cache so a later swap back to the starting Pokemon reuses this combatant and
        // its cooldowns.
        ownCache.put(own.pokemon, own);
        // Locks and wakes both fighters before anything steers them, so their own pathing and
        // sleep memories don't fight the session.
        lock(own.entity);
        lock(foe.entity);
        wake(own.entity);
        wake(foe.entity);
        // Turned on here and turned back off in end().
        player.method_5684(true);
        CobbleFx.ensureLoaded(player.method_5682());
        // Grace is a config value in ticks, counted from the creation tick.
        graceUntil = world.method_8510() + Cfg.graceTicks;
        // Raid joiners keep the boss's existing action timing and position.
        boolean joining = mode == Mode.RAID && ArenaManager.joiningRaid(foe);
        // The starting foe acts 0 to 9 ticks after grace ends, so its first move is not
        // frame-exact with the player's.
        if (!joining) foe.aiNextAct = graceUntil + rng.nextInt(10);
        // The guest skips the kick because the host's session already separated the same two
        // Pokemon.
        if (mode != Mode.PVP_GUEST && !joining) separate();
        player.method_7353(class_2561.method_43471("gardabex.msg.preparar_z_x_c"), true);
    }

    public void setPeer(ArenaSession p) { this.peer = p; }
    public void setTrainer(String name) { this.trainerName = name == null ? "" : name; }
    public void setDoubles(boolean d) { this.doubles = d; }
    public Combatant ownCombatant() { return own; }

    /** True if {@code e} is the player or a Pokemon taking part in this fight. */
    public boolean involves(class_1297 e) {
        // Checks the player, own, ally, the current target, every PvE foe and the peer's own and
        // ally. It returns false once ended.
        if (e == null || ended) return false;
        if (e == player) return true;
        if (!(e instanceof PokemonEntity)) return false;
        if (own != null && own.entity == e) return true;
        if (ally != null && ally.entity == e) return true;
        if (foe != null && foe.entity == e) return true;
        for (Combatant f : foes) if (f.entity == e) return true;
        if (peer != null) {
            // Only the peer's own team.
            if (peer.own != null && peer.own.entity == e) return true;
            if (peer.ally != null && peer.ally.entity == e) return true;
        }
        return false;
    }
    public Combatant allyCombatant() { return ally; }

    /** Adds an extra foe; it starts acting shortly after the grace period. */
    public void addFoe(Combatant f) { f.aiNextAct = graceUntil + rng.nextInt(14); foes.add(f); lock(f.entity); }

    /** Trainer battles reveal the enemy team progressively. */
    public void setFoeReserve(List<Pokemon> next) { foeReserve.clear(); foeReserve.addAll(next); }
    /**
     * Setting an ally caches it for swaps, takes it off its own AI, and gives it the same 0 to 13
     * tick start stagger as added foes.
     */
    public void setAlly(Combatant a) { this.ally = a; ownCache.put(a.pokemon, a); lock(a.entity);
    a.aiNextAct = graceUntil + rng.nextInt(14); }

    /**
     * Skips null combatants, missing or removed entities and fainted Pokemon, which is the
     * definition of alive used throughout.
     */
    private static void addAlive(List<Combatant> l, Combatant c) {
        if (c != null && c.entity != null && !c.entity.method_31481() && !c.pokemon.isFainted()) l.add(c);
    }
    /** All live enemy combatants: the peer's own+ally in PvP (shared fight), else the foes (PvE). */
    private List<Combatant> enemies() {
        // With a peer, only the peer's own and ally count. Otherwise every live PvE foe counts.
        List<Combatant> l = new ArrayList<>(2);
        if (peer != null) { addAlive(l, peer.own); addAlive(l, peer.ally); }
        else for (Combatant c : foes) addAlive(l, c);
        return l;
    }
    /**
     * Linear scan keeping the smallest distance measure from from's entity. Ties keep the earlier
     * entry, and an empty list returns null.
     */
    private static Combatant nearest(List<Combatant> l, Combatant from) {
        Combatant best = null; double bd = Double.MAX_VALUE;
        for (Combatant c : l) { double d = c.entity.method_5858(from.entity); if (d < bd) { bd = d; best = c; } }
        return best;
    }
    /** Keep the player's attack target valid: same target if still alive, else nearest. */
    private void retarget() {
        // Leaves foe alone while it is still alive, so a locked target sticks. With no live
        // enemies it also keeps foe, and tick() then decides how to end.
        List<Combatant> es = enemies();
        if (es.isEmpty() || es.contains(foe)) return;
        foe = nearest(es, own);
    }
    /** Cached nearest-alive pick, re-picked every 40 ticks or when the target is gone. */
    private Combatant pickTarget(Combatant self, List<Combatant> candidates, long now) {
        // An AI keeps its target for up to 40 ticks while that target stays a candidate. Then it
        // switches to the nearest. For example, a target picked at tick 100 is reused until tick
        // 139 unless it dies.
        if (candidates.isEmpty()) return null;
        if (self.aiTarget != null && now < self.aiTargetUntil && candidates.contains(self.aiTarget))
            return self.aiTarget;
        Combatant t = nearest(candidates, self);
        self.aiTarget = t; self.aiTargetUntil = now + 40;
        return t;
    }

    /** Both players' projectiles (a peer's shot can hit your Pokemon). */
    private List<Projectile> allProjectiles() {
        // Without a peer the live list is returned as is. With one, a fresh merged list is built
        // each call.
        if (peer == null) return projectiles;
        List<Projectile> l = new ArrayList<>(projectiles);
        l.addAll(peer.projectiles);
        return l;
    }
    /** Shared-fight messages: in PvP both players see the message. */
    void tell(class_2561 t, boolean overlay) {
        // The peer's player receives the same message and overlay flag, so PvP battle lines appear
        // on both screens.
        player.method_7353(t, overlay);
        if (peer != null) peer.player.method_7353(t, overlay);
    }

    /** Sends the next revealed opponent. Grace-delay the new AI. */
    private boolean sendNextFoe() {
        // Entries that are fainted or fail to spawn are discarded and the next is tried. It
        // returns false only when the reserve runs out.
        while (!foeReserve.isEmpty()) {
            Pokemon next = foeReserve.pollFirst();
            if (next.isFainted()) continue;
            // A new foe appears where the previous foe stands. With none, it appears up to 8
            // blocks from own along the flat part of the camera look.
            class_243 at = (foe != null && foe.entity != null) ? foe.entity.method_19538()
                    : own.entity.method_19538().method_1019(camLook().method_18805(8, 0, 8));
            PokemonEntity e = next.sendOut(world, at, null, spawned -> Unit.INSTANCE);
            if (e == null) continue;
            Combatant c = new Combatant(next, e);
            foes.add(c);
            this.foe = c;
            lock(e);
            // The new foe waits 20 to 29 ticks, scaled by the AI delay multiplier, before its
            // first action, so it cannot strike on arrival.
            c.aiNextAct = world.method_8510() + aiDelay(20 + rng.nextInt(10));
            tell(class_2561.method_43469("gardabex.msg.enviou", trainerName, next.getSpecies().getName()), true);
            return true;
        }
        return false;
    }

    /** Fills a vacant ally spot with the next non-fainted party mon (doubles only). */
    private void refillAlly() {
        // Walks the party in order, skipping fainted Pokemon and own. A Pokemon already in the
        // world is adopted as is; otherwise it is sent out 2 blocks along x from own.
        if (!doubles || ally != null) return;
        for (Pokemon p : party) {
            if (p.isFainted() || p == own.pokemon) continue;
            PokemonEntity e = p.getEntity() != null ? p.getEntity()
                    : p.sendOut(world, own.entity.method_19538().method_1031(2, 0, 0), null, s -> Unit.INSTANCE);
            if (e == null) continue;
            // The cache keeps the combatant's cooldowns and stages if this Pokemon fought earlier
            // in the fight.
            Combatant c = ownCache.computeIfAbsent(p, q -> new Combatant(q, e));
            c.entity = e; // may have been recalled+reloaded
            setAlly(c);
            return;
        }
    }

    /** Fainted foes animate out, then are removed. */
    private void faintFoe(Combatant c) {
        // Does nothing for a missing or dead entity. The faint animation gets 50 ticks before the
        // entity is removed, and a live check skips removal if it already left.
        PokemonEntity fe = c.entity;
        if (fe == null || !fe.method_5805()) return;
        CobbleFx.faint(world, fe);
        ArenaManager.later(player.method_5682(), 50, () -> {
            if (fe.method_5805()) fe.method_31472();
        });
    }

    /**
     * Called only in WILD mode once the foe's entity is removed. Returning true tells tick() to
     * skip the rest of the tick.
     */
    private boolean foeGone(long now) {
        // An owner on the wild Pokemon means a ball caught it; this ends the fight as not won.
        if (foe.pokemon.getOwnerUUID() != null) {
            end(false, class_2561.method_43469("gardabex.msg.foi_capturado", foe.pokemon.getSpecies().getName()));
            return true;
        }
        // The first call after a throw opens a 260-tick window in which the vanished foe is
        // assumed to be inside a ball.
        if (ballThrown) { captureUntil = now + 260; ballThrown = false; }
        PokemonEntity ne = foe.pokemon.getEntity();
        // No live replacement entity: wait out the capture window, then respawn at the last seen
        // spot or end the fight.
        if (ne == null || ne.method_31481()) {
            if (now < captureUntil) return true;
            if (respawnFoe()) return false;
            end(false, class_2561.method_43471("gardabex.msg.batalha_encerrada"));
            return true;
        }
        // The Pokemon came back as a new entity, for example after a failed capture. The combatant
        // is re-pointed and the new entity locked.
        foe.entity = ne;
        lock(ne);
        return false;
    }

    private boolean respawnFoe() {
        // Respawning needs the keep-alive config, a recorded position and an unowned, unfainted
        // Pokemon. Any exception from sending out counts as failure.
        if (!Cfg.keepFoeAlive || lastFoePos == null
                || foe.pokemon.isFainted() || foe.pokemon.getOwnerUUID() != null) return false;
        try {
            PokemonEntity ne = foe.pokemon.sendOut(world, lastFoePos, null, s -> Unit.INSTANCE);
            if (ne == null) return false;
            foe.entity = ne;
            lock(ne);
            return true;
        } catch (Throwable t) { return false; }
    }

    /** Mega bracelet: evolves this fight's Pokemon. One transformation per battle. */
    public void megaEvolve() {
        // The order of refusals decides which message the player sees. Ended, grace or unable to
        // act are silent; every later check reports why mega is refused.
        if (ended) return;
        long now = world.method_8510();
        if (now < graceUntil || !own.canAct(now)) return;
        if (megaPokemon != null) { player.method_7353(class_2561.method_43471("gardabex.msg.a_mega_evolucao_ja"), true); return; }
        if (dynaUsed) { player.method_7353(class_2561.method_43471("gardabex.msg.so_uma_transformacao_por"), true); return; }
        if (!Mega.available()) { player.method_7353(class_2561.method_43471("gardabex.msg.a_mega_evolucao_precisa"), true); return; }
        if (Mega.isMega(own.pokemon)) { player.method_7353(class_2561.method_43471("gardabex.msg.seu_pokemon_ja_esta"), true); return; }
        if (!Mega.hasBracelet(player)) { player.method_7353(class_2561.method_43471("gardabex.msg.precisa_da_mega_pulseira"), true); return; }
        if (Mega.isRayquaza(own.pokemon) && !Mega.knowsDragonAscent(own.pokemon)) { player.method_7353(class_2561.method_43471("gardabex.msg.o_rayquaza_precisa_conhecer"), true); return; }
        if (!Mega.can(own.pokemon)) {
            player.method_7353(class_2561.method_43471("gardabex.msg.seu_pokemon_precisa_segurar"), true);
            return;
        }
        if (!Mega.evolve(own.pokemon)) { player.method_7353(class_2561.method_43471("gardabex.msg.nao_foi_possivel_mega"), true); return; }
        megaPokemon = own.pokemon;
        // The 140-tick animation holds own in place and makes it invulnerable, each extended with
        // max so a longer existing stun is kept.
        int anim = 140;
        own.stunUntil = Math.max(own.stunUntil, now + anim);
        own.iframesUntil = Math.max(own.iframesUntil, now + anim);
        player.method_7353(class_2561.method_43469("gardabex.msg.esta_mega_evoluindo", own.pokemon.getSpecies().getName()), true);
    }

    /** Dynamax key: starts the fight's one transformation. */
    public void dynamax() {
        // Refused silently during grace or when own cannot act. dynaUsed and megaPokemon enforce
        // the one-transformation rule in both directions.
        if (ended) return;
        long now = world.method_8510();
        if (now < graceUntil || !own.canAct(now)) return;
        if (dynaUsed) { player.method_7353(class_2561.method_43471("gardabex.msg.so_uma_transformacao_por2"), true); return; }
        if (megaPokemon != null) { player.method_7353(class_2561.method_43471("gardabex.msg.so_uma_transformacao_por3"), true); return; }
        if (!Dynamax.available()) { player.method_7353(class_2561.method_43471("gardabex.msg.dynamax_precisa_do_mod"), true); return; }
        if (!Dynamax.hasBand(player)) { player.method_7353(class_2561.method_43471("gardabex.msg.precisa_da_dynamax_band"), true); return; }
        if (Dynamax.blocked(own.pokemon)) { player.method_7353(class_2561.method_43471("gardabex.msg.este_pokemon_nao_pode"), true); return; }
        // Gigantamax is chosen automatically when the Pokemon can use it; otherwise a plain
        // dynamax starts.
        boolean gmax = Dynamax.canGmax(own.pokemon);
        if (!Dynamax.start(own.pokemon, gmax)) { player.method_7353(class_2561.method_43471("gardabex.msg.nao_foi_possivel_usar"), true); return; }
        dynaUsed = true;
        dynaC = own;
        dynaGmax = gmax;
        dynaWarned = false;
        own.dmaxUntil = now + DMAX_TICKS;
        // The shield is a share of max HP set by dynamax level: 0.5 + 0.05 per level. At 100 max
        // HP and level 10 the shield is 100; at level 0 it is 50.
        own.dmaxShield = (int)(own.pokemon.getMaxHealth() * (0.5 + 0.05 * own.pokemon.getDmaxLevel()));
        player.method_7353(class_2561.method_43469(gmax ? "gardabex.msg.gigantamax" : "gardabex.msg.dynamax",
                own.pokemon.getSpecies().getName()), true);
    }

    private void tickDynamax(long now) {
        // Runs each tick but does nothing unless a dynamax is active.
        if (dynaC == null) return;
        // Ends on timeout; death or a swap ends it too, so the form never sticks.
        boolean gone = dynaC.entity == null || dynaC.entity.method_31481()
                || dynaC.pokemon.isFainted()
                || (dynaC != own && dynaC != ally);
        // A natural timeout is announced. Removal, faint or leaving the player's slots ends
        // silently.
        if (gone || now >= dynaC.dmaxUntil) { endDynamax(!gone); return; }
        // Heads-up 5s before it ends.
        if (!dynaWarned && dynaC.dmaxUntil - now <= 100) {
            dynaWarned = true;
            if (dynaC == own) tell(class_2561.method_43471("gardabex.msg.o_dynamax_acaba_em"), true);
        }
    }

    /**
     * dynaC is cleared before the form is stopped, so a repeated call returns at the first check.
     */
    private void endDynamax(boolean announce) {
        if (dynaC == null) return;
        Combatant c = dynaC;
        dynaC = null;
        c.dmaxUntil = 0;
        c.dmaxShield = 0;
        Dynamax.stop(c.pokemon, dynaGmax);
        if (announce && c == own)
            tell(class_2561.method_43469("gardabex.msg.voltou_ao_normal", c.pokemon.getSpecies().getName()), true);
    }

    /** Dynamax shield: soaks damage until it breaks. */
    private int absorbShield(Combatant t, int dmg) {
        // Damage is soaked first. With a 30-point shield and a 50-damage hit, the shield drops to
        // 0, the break is announced, and 20 passes through.
        if (t.dmaxShield <= 0) return dmg;
        int taken = Math.min(t.dmaxShield, dmg);
        t.dmaxShield -= taken;
        if (t.dmaxShield <= 0)
            tell(class_2561.method_43469("gardabex.msg.o_escudo_de_dynamax", t.pokemon.getSpecies().getName()), true);
        return dmg - taken;
    }

    /** Transform/Imposter: {@code a} copies {@code t}'s moves (at most 5 PP each) and stat stages. */
    private boolean transformInto(Combatant a, Combatant t) {
        // Refused when either side is already transformed, when both wrap the same Pokemon, or
        // when the target hides behind a substitute.
        if (a.mimic != null || t.mimic != null || t.pokemon == a.pokemon || t.subHp > 0) return false;
        a.mimic = t.pokemon;
        a.mimicMoves = new ArrayList<>();
        for (Move m : t.pokemon.getMoveSet().getMoves())
            a.mimicMoves.add(m.getTemplate().create(Math.min(5, m.getTemplate().getMaxPp())));
        // The copied slots start ready, because old cooldown data belongs to different moves.
        for (int i = 0; i < 4; i++) { a.readyAt[i] = 0; a.cdMax[i] = 0; }
        a.lastSlot = -1;
        a.disabledSlot = -1;
        // Stat stages are copied by value. Later changes on either side don't affect the other.
        System.arraycopy(t.stages, 0, a.stages, 0, a.stages.length);
        // Starts the visual effect if an entity exists; any failure in it is swallowed, since the
        // battle state is already changed.
        if (a.entity != null) try {
            new TransformEffect(t.pokemon, true).start(a.entity);
        } catch (Throwable ignored) {}
        tell(class_2561.method_43469("gardabex.msg.transformou", a.pokemon.getSpecies().getName(), t.pokemon.getSpecies().getName()), true);
        return true;
    }

    /**
     * Clearing imposterTried lets Imposter fire again the next time this Pokemon is fielded.
     * Cooldowns are zeroed again because the original moves return.
     */
    private void endTransform(Combatant c) {
        if (c == null || c.mimic == null) return;
        c.mimic = null;
        c.mimicMoves = null;
        c.imposterTried = false;
        for (int i = 0; i < 4; i++) { c.readyAt[i] = 0; c.cdMax[i] = 0; }
        try {
            if (c.entity != null && !c.entity.method_31481()) c.entity.getEffects().wipe();
        } catch (Throwable ignored) {}
    }

    /** Imposter: each combatant with the ability transforms into its nearest enemy, tried once. */
    private void tickImposter(long now) {
        // Runs every 10 ticks and starts 10 ticks before grace ends, so an Imposter transforms
        // before the first strike.
        if (now % 10 != 0 || now < graceUntil - 10) return;
        List<Combatant> all = new ArrayList<>();
        all.add(own);
        if (ally != null) all.add(ally);
        all.addAll(foes);
        for (Combatant c : all) {
            if (c == null || c.entity == null || c.entity.method_31481()
                    || c.mimic != null || c.imposterTried || c.pokemon.isFainted()) continue;
            // The flag is set before the ability test, so each fielded Pokemon is examined once
            // until endTransform clears it.
            c.imposterTried = true;
            String ab = "";
            try { ab = c.pokemon.getAbility().getName(); } catch (Throwable ignored) {}
            if (!ab.equals("imposter")) continue;
            // An Imposter copies the nearest enemy from its own side's view. With no live enemy it
            // keeps its flag and never retries.
            List<Combatant> es = targetsOf(c);
            if (!es.isEmpty()) transformInto(c, nearest(es, c));
        }
    }

    /** Primal reversion for own and ally whenever they can revert. */
    private void tickPrimal(long now) {
        // Re-assert the no-AI lock on own and ally until it sticks.
        for (Combatant c : new Combatant[]{own, ally})
            if (c != null && c.entity != null && !c.entity.method_31481() && !c.entity.method_5987())
                lock(c.entity);
        // The re-lock loop above runs every tick. Reversion itself is checked every 10 ticks and
        // only when Primal is available.
        if (now % 10 != 0 || !Primal.available()) return;
        for (Combatant c : new Combatant[]{own, ally}) {
            if (c == null || c.entity == null || c.pokemon.isFainted()) continue;
            // Already reverted Pokemon, from this fight or earlier, are left alone.
            if (primals.contains(c.pokemon) || Primal.isPrimal(c.pokemon)) continue;
            if (Primal.can(c.pokemon) && Primal.toggle(c.pokemon)) {
                primals.add(c.pokemon);
                // Reverting holds the Pokemon still and invulnerable for 110 ticks.
                c.stunUntil = Math.max(c.stunUntil, now + 110);
                c.iframesUntil = Math.max(c.iframesUntil, now + 110);
                if (c == own) tell(class_2561.method_43469("gardabex.msg.reversao_primal_de", c.pokemon.getSpecies().getName()), true);
            }
        }
    }

    /** Battle end reverts every reversion applied this fight. */
    private void revertPrimals() {
        // Each entry is toggled back only if still primal, and errors are swallowed so the rest
        // still revert. The list is then emptied.
        for (Pokemon p : primals) try { if (Primal.isPrimal(p)) Primal.toggle(p); } catch (Throwable ignored) {}
        primals.clear();
    }

    private void revertMega() {
        if (megaPokemon == null) return;
        Mega.revert(megaPokemon);
        megaPokemon = null;
    }

    // ---- Pokeball throw -------------------------------------------------------

    private static boolean isBall(class_1799 st) {
        // An empty stack is rejected first; otherwise the item type decides.
        return !st.method_7960() && st.method_7909() instanceof PokeBallItem;
    }

    /** Launch velocity solving gravity so the throw ARCS into the target instead of flying
     *  dead-straight. Solves the vertical speed for the given horizontal speed
     *  (binary search over a simulated flight); projectiles drag 0.99/tick
     *  and fall 0.03/tick², which the sim mirrors. A target straight above or below
     *  gets a plain vertical throw. */
    private static class_243 ballVelocity(class_243 from, class_243 to, double speed) {
        // The aim is split into a horizontal direction and distance dh. The horizontal launch
        // speed is fixed and only the vertical speed is solved.
        double dx = to.field_1352 - from.field_1352, dz = to.field_1350 - from.field_1350;
        double dh = Math.sqrt(dx * dx + dz * dz);
        // Within 0.01 horizontally, the whole speed goes straight up or down. An exact level
        // target gives signum 0 and a zero vector.
        if (dh < 0.01) return new class_243(
                0, Math.signum(to.field_1351 - from.field_1351) * speed, 0);
        double hx = dx / dh, hz = dz / dh;
        // The search range for initial vertical speed is -1.5 to 1.5. Twenty-eight halvings of
        // that width 3 bring the error near 1e-8.
        double lo = -1.5, hi = 1.5;
        for (int it = 0; it < 28; it++) {
            double vy0 = (lo + hi) / 2;
            double y = from.field_1351, vy = vy0, d = 0, vh = speed;
            // The flight is simulated until it covers dh horizontally or 120 ticks pass.
            // Horizontal and vertical speeds decay by 0.99 per tick and gravity removes 0.03.
            for (int t = 0; t < 120 && d < dh; t++) {
                d += vh; y += vy;
                vh *= 0.99; vy = vy * 0.99 - 0.03;
            }
            // Ending below the target means more lift is needed, so the lower bound rises.
            // Otherwise the upper bound falls.
            if (y < to.field_1351) lo = vy0; else hi = vy0;
        }
        double vy = (lo + hi) / 2;
        return new class_243(hx * speed, vy, hz * speed);
    }

    /**
     * Steers the assisted ball each tick toward where its target will be. Guidance
     * stops once the ball lands, is older than 100 ticks, gets close, or loses its target.
     */
    private void steerBall() {
        // Guidance only applies to assisted throws. Checks run every tick, and any failure drops
        // the guided reference for good.
        EmptyPokeBallEntity b = ball;
        if (b == null) return;
        if (b.method_31481() || !b.method_5805() || b.method_24828() || b.field_6012 > 100
                || ballTarget == null || ballTarget.entity == null || ballTarget.entity.method_31481()) {
            ball = null;
            return;
        }
        class_243 pos = b.method_19538();
        class_243 vel = b.method_18798();
        class_243 c = ballTarget.entity.method_19538().method_1031(0, ballTarget.entity.method_17682() * 0.5, 0);
        double dist = pos.method_1022(c);
        // Within 1.6 blocks of the target's centre, steering stops and the ball keeps its current
        // velocity.
        if (dist < 1.6) { ball = null; return; } // it'll hit — let natural capture resolve
        // The speed used is the ball's current speed with a floor of 1.1, so a slowed ball is not
        // re-aimed with too little power.
        double speed = Math.max(1.1, vel.method_1033());
        // Flight time is estimated as distance over speed, capped at 20 ticks. At 10 blocks and
        // speed 1.5, that is about 6.7 ticks.
        double ticks = Math.min(20, dist / speed);
        // Lead the foe's live motion; recomputed each tick.
        class_243 lead = ballTarget.velocity();
        // The lead adds 60% of the foe's velocity times the flight estimate, horizontally only.
        class_243 aim = c.method_1031(lead.field_1352 * ticks * 0.6, 0, lead.field_1350 * ticks * 0.6);
        class_243 v = ballVelocity(pos, aim, speed);
        b.method_18800(v.field_1352, v.field_1351, v.field_1350);
        b.field_6037 = true;
    }

    /**
     * The id is an item path; null takes the first ball found.
     */
    public void throwBall(String id) {
        if (ended) return;
        long now = world.method_8510();
        // Throws are only allowed against wild Pokemon.
        if (mode != Mode.WILD) { player.method_7353(class_2561.method_43471("gardabex.msg.so_da_para_capturar"), true); return; }
        // Blocked during the 20-tick reuse delay, during a pending capture window, and while the
        // foe is removed.
        if (now < ballReadyAt || now < captureUntil || foe.entity.method_31481()) return;
        if (foe.pokemon.getOwnerUUID() != null) return;
        class_1661 inv = player.method_31548();
        // The requested ball (id path); null id = first ball in the main inventory.
        int found = -1;
        // Only the first 36 inventory slots are searched, and the first matching slot wins.
        for (int i = 0; i < Math.min(36, inv.method_5439()) && found < 0; i++) {
            class_1799 st = inv.method_5438(i);
            if (isBall(st) && (id == null
                    || class_7923.field_41178.method_10221(st.method_7909()).method_12832().equals(id)))
                found = i;
        }
        if (found < 0) {
            player.method_7353(class_2561.method_43471("gardabex.msg.voce_nao_tem_poke"), true);
            return;
        }
        PokeBallItem item = (PokeBallItem) inv.method_5438(found).method_7909();
        // Launch speed in blocks per tick, shared by both throw styles.
        double speed = 1.5;
        // Assisted when locked or looking close to the foe: the ball is launched on a
        // gravity arc toward where the foe will be, and steered in flight.
        // Otherwise it flies straight along the camera look.
        class_243 from = own.entity.method_19538().method_1031(0, own.entity.method_17682() * 0.85, 0);
        class_243 foeC = foe.entity.method_19538().method_1031(0, foe.entity.method_17682() * 0.5, 0);
        class_243 toFoe = foeC.method_1020(from);
        // Assisted when locked on, or when the camera look and the direction to the foe have a dot
        // product above 0.8, roughly within 37 degrees.
        boolean assisted = locked
                || (toFoe.method_1027() > 1e-4 && camLook().method_1026(toFoe.method_1029()) > 0.8);
        class_243 start, vel;
        if (assisted) {
            // Spawn in front of the thrower toward the foe, then refine the
            // lead point twice from the flight time.
            class_243 flatDir = new class_243(toFoe.field_1352, 0, toFoe.field_1350);
            // With the foe straight above or below, the flat direction is undefined and +z is used
            // instead.
            flatDir = flatDir.method_1027() < 1e-4 ? new class_243(0, 0, 1)
                    : flatDir.method_1029();
            // The ball spawns at least 1.4 blocks out, or half the thrower's width plus one, and
            // 0.25 higher, so it clears the thrower.
            double out = Math.max(1.4, own.entity.method_17681() * 0.5 + 1.0);
            start = from.method_1019(flatDir.method_1021(out)).method_1031(0, 0.25, 0);
            class_243 target = foeC;
            // The lead point is refined twice. The first pass uses distance to the foe's centre,
            // the second the distance to the first lead point. Flight time is distance over 97% of
            // speed, capped at 30 ticks. For example, 10 blocks gives about 6.9 ticks and a lead
            // of about 4.1 ticks of foe motion.
            for (int k = 0; k < 2; k++) {
                double dh = Math.max(0.5, Math.sqrt((target.field_1352 - start.field_1352) * (target.field_1352 - start.field_1352)
                        + (target.field_1350 - start.field_1350) * (target.field_1350 - start.field_1350)));
                double ticks = Math.min(30, dh / (speed * 0.97));
                class_243 v = foe.velocity();
                target = foeC.method_1031(v.field_1352 * ticks * 0.6, 0, v.field_1350 * ticks * 0.6);
            }
            vel = ballVelocity(start, target, speed);
        } else {
            // An unassisted throw goes straight along the camera look at full speed, from the same
            // spawn offset.
            class_243 look = camLook();
            start = from.method_1019(look.method_1021(Math.max(1.4, own.entity.method_17681() * 0.5 + 1.0)));
            vel = look.method_1021(speed);
        }
        EmptyPokeBallEntity ball = new EmptyPokeBallEntity(
                item.getPokeBall(), world, player, CobblemonEntities.EMPTY_POKEBALL);
        ball.method_5814(start.field_1352, start.field_1351, start.field_1350);
        ball.method_18800(vel.field_1352, vel.field_1351, vel.field_1350);
        ball.method_7432(player);
        world.method_8649(ball);
        // Every throw is tracked by tickBalls to tell hits from misses, whether or not it is
        // steered.
        this.thrown.add(ball);
        this.ball = assisted ? ball : null;
        this.ballTarget = foe;
        // One ball is taken from the matched slot unless player.method_7337() holds.
        if (!player.method_7337()) inv.method_5438(found).method_7934(1);
        ballThrown = true;
        // The throw sets a 20-tick reuse delay; sendBag then refreshes the client's counts.
        ballReadyAt = now + 20;
        world.method_8396(null, own.entity.method_24515(),
                class_3417.field_14873,
                class_3419.field_15254, 0.7f, 0.8f);
        sendBag();
    }

    // ---- AI -----------------------------------------------------------------

    /** Scales an AI delay by the configured multiplier; at least one tick. */
    private static int aiDelay(int ticks) {
        // Example: with a multiplier of 1.5, 20 ticks becomes 30. A multiplier of 0 still gives 1
        // tick.
        return Math.max(1, (int)Math.round(ticks * Cfg.aiDelayMult));
    }

    /** Clears Cobblemon's sleeping/drowsy memories so the Pokemon stays awake in the fight. */
    private static void wake(PokemonEntity e) {
        // Forgets the sleeping and drowsy memories in the entity's brain. Any failure is
        // swallowed, since staying awake is cosmetic to the fight logic.
        if (e == null || e.method_31481()) return;
        try {
            class_4095<PokemonEntity> br = e.method_18868();
            br.method_18875(CobblemonMemories.POKEMON_SLEEPING);
            br.method_18875(CobblemonMemories.POKEMON_DROWSY);
            br.method_24536();
        } catch (Throwable ignored) {}
    }

    /** Re-wakes every fielded Pokemon once a second. */
    private void tickWake(long now) {
        // Once every 20 ticks, all fielded Pokemon are cleared again, because other systems can
        // set the memories back.
        if (now % 20 != 0) return;
        wake(own.entity);
        if (ally != null) wake(ally.entity);
        for (Combatant f : foes) wake(f.entity);
    }

    /** True while one of our thrown balls is capturing this Pokemon. */
    private boolean capturing(Combatant c) {
        // Scans live thrown balls for one whose capturing target is this entity. A capture in
        // progress blocks damage in applyHit and freezes the AI.
        if (c == null || c.entity == null) return false;
        for (EmptyPokeBallEntity b : thrown)
            if (!b.method_31481() && b.getCapturingPokemon() == c.entity) return true;
        return false;
    }

    /**
     * Live balls record their position each tick and are marked as hits once they start capturing.
     * When a ball disappears it is classified once and then dropped.
     */
    private void tickBalls() {
        Iterator<EmptyPokeBallEntity> it = thrown.iterator();
        while (it.hasNext()) {
            EmptyPokeBallEntity b = it.next();
            if (!b.method_31481()) {
                thrownPos.put(b, b.method_19538());
                if (b.getCapturingPokemon() != null) thrownHit.add(b);
                continue;
            }
            it.remove();
            // The last position and the hit mark are removed together, so both maps stay in step
            // with the tracked list.
            class_243 last = thrownPos.remove(b);
            // A ball gone without ever capturing is a miss.
            boolean hit = thrownHit.remove(b);
            // A ball removed before its first recorded tick has no position, and no cleanup is
            // attempted for it.
            if (hit || last == null) continue;
            // Cleanup is skipped when missed balls are configured to drop, and when
            // player.method_7337() holds.
            if (Cfg.missedBallsDrop || player.method_7337()) continue;
            // Missed balls don't drop: remove fresh ball items near the miss.
            for (class_1542 ie : world.method_8390(class_1542.class,
                    class_238.method_30048(last, 6, 6, 6), i -> i.method_6983().method_7909() instanceof PokeBallItem
                            && i.method_6985() < 40))
                ie.method_31472();
        }
    }
    /**
     * Balls seen capturing at least once. Entries leave the set when their ball is removed.
     */
    private final Set<EmptyPokeBallEntity> thrownHit = new HashSet<>();

    // ---- Input from the C2S packet ------------------------------------------

    public void setInput(float f, float s, boolean j, float yaw, float pitch, float dist) {
        // Each value is checked separately, so one bad component does not discard the rest of the
        // packet.
        if (Float.isFinite(f)) inF = class_3532.method_15363(f, -1f, 1f);
        if (Float.isFinite(s)) inS = class_3532.method_15363(s, -1f, 1f);
        // The jump flag is taken as is; it has no range to check.
        inJump = j;
        // Movement axes are clamped to [-1, 1], pitch to ±90 and distance to 2–16. Non-finite
        // axes and camera values are ignored and the last good ones kept.
        if (Float.isFinite(yaw)) camYaw = class_3532.method_15393(yaw);
        if (Float.isFinite(pitch)) camPitch = class_3532.method_15363(pitch, -90f, 90f);
        if (Float.isFinite(dist)) camDist = class_3532.method_15363(dist, 2f, 16f);
    }

    public void useMove(int slot) {
        // Slots outside 0 to 3 are ignored.
        if (slot < 0 || slot > 3) return;
        long now = world.method_8510();
        // Moves are refused while own cannot act or before grace ends.
        if (!own.canAct(now) || now < graceUntil) return;
        // All four spent: Struggle.
        if (own.allOutOfPp()) {
            if (own.canStruggle(now)) use(own, foe, -1, aimFromPlayer());
            return;
        }
        if (own.move(slot) == null) return;
        // A move with no PP left is reported by name; the cooldown check comes after, so the
        // message shows even while the slot is cooling down.
        if (!own.hasPp(slot)) {
            player.method_7353(class_2561.method_43469("gardabex.msg.sem_pp_para", own.move(slot).getDisplayName().getString()), true);
            return;
        }
        if (!own.ready(slot, now)) return;
        // The move targets foe and takes its direction from aimFromPlayer.
        use(own, foe, slot, aimFromPlayer());
    }

    /** Tab cycle: off→current→next→…→off. */
    public void toggleLock() {
        // Example with three enemies: off turns on at the current target, then each press moves to
        // the next index. From the last index it wraps to the first and unlocks. With a single
        // enemy the press just unlocks.
        List<Combatant> es = enemies();
        if (!locked) { locked = true; }
        else if (es.size() > 1) {
            int i = es.indexOf(foe);
            foe = es.get((i + 1) % es.size());
            if (i + 1 >= es.size()) locked = false; // wrapped around: unlock
        } else {
            locked = false;
        }
        player.method_7353(class_2561.method_43469(locked ? "gardabex.msg.lock_on" : "gardabex.msg.lock_off", foe.pokemon.getSpecies().getName()), true);
    }

    /** Cycle through the party: next=1, previous=-1. */
    public void swap(int dir) {
        // Needs the swap delay over and own able to act.
        long now = world.method_8510();
        if (now < swapReadyAt || !own.canAct(now)) return;
        int cur = party.indexOf(own.pokemon);
        int n = party.size();
        for (int step = 1; step < n; step++) {
            // floorMod wraps both directions. From index 0 going back in a party of 6, the first
            // candidate is index 5. At most n - 1 candidates are tried, so own itself is never
            // picked.
            int idx = Math.floorMod(cur + dir * step, n);
            Pokemon cand = party.get(idx);
            if (!cand.isFainted()) {
                switchTo(cand, now);
                return;
            }
        }
    }

    /**
     * Shared by player swaps and by automatic replacement after a faint.
     */
    private void switchTo(Pokemon next, long now) {
        // Doubles: swapping to the ally just swaps which one you control —
        // no recall animation (both mons stay on the field).
        if (ally != null && ally.pokemon == next) {
            Combatant old = own;
            own = ally;
            ally = old;
            swapReadyAt = now + 20;
            player.method_7353(class_2561.method_43469("gardabex.msg.agora_voce_controla", own.pokemon.getSpecies().getName()), true);
            return;
        }
        // Any transformation ends before the outgoing Pokemon leaves.
        endTransform(own); // Imposter reverts on switch-out
        class_243 at = own.entity.method_19538();
        // The outgoing entity gets its AI and despawner back before it is recalled.
        unlock(own.entity);
        own.entity.recallWithAnimation();
        // Brief puff so the swap reads as a switch-out, not an instant vanish.
        world.method_14199(class_2398.field_11203,
                at.field_1352, at.field_1351 + 0.5, at.field_1350, 20, 0.4, 0.4, 0.4, 0.02);
        // The incoming Pokemon appears at the old position. If sending out fails, the fight ends
        // as not won, because no Pokemon is left to steer.
        PokemonEntity e = next.sendOut(world, at, null, s -> Unit.INSTANCE);
        if (e == null) { end(false, class_2561.method_43471("gardabex.msg.falha_ao_enviar_o")); return; }
        lock(e);
        // Reuse the per-mon snapshot so cooldowns survive the round trip.
        Combatant c = ownCache.computeIfAbsent(next, p -> new Combatant(p, e));
        c.entity = e; // may have been recalled+reloaded, so take the live handle
        own = c;
        // The newcomer gets configured swap invulnerability. The stun is kept only if it ends
        // later than now.
        c.iframesUntil = Math.max(c.iframesUntil, now + Cfg.swapIframes);
        c.stunUntil = Math.max(c.stunUntil, now);
        wake(e);
        // A full swap uses the configured swap delay; the doubles control swap above uses a fixed
        // 20 ticks.
        swapReadyAt = now + Cfg.swapCooldown;
    }

    // ---- Per-tick simulation ------------------------------------------------

    public void tick() {
        // Each step can end the fight, so the code checks ended after every call that may call
        // end(), and returns early.
        if (ended) return;
        long now = world.method_8510();
        // The fight ends if the player died, left or changed world, or if own's entity is gone.
        if (!player.method_5805() || player.method_31481() || player.method_51469() != world
                || own.entity == null || own.entity.method_31481()) {
            end(false, class_2561.method_43471("gardabex.msg.batalha_encerrada")); return;
        }
        // PvP: if the peer left, end immediately.
        if (peer != null && peer.ended) { end(true, class_2561.method_43471("gardabex.msg.o_oponente_saiu_da")); return; }
        // The raid step can finish the tick by itself, for example after the boss fell or the raid
        // finished.
        if (mode == Mode.RAID && raid != null && tickRaid(now)) return;

        // Wild capture: the foe leaves the world → captured / despawned / fled.
        if (foe.entity != null && !foe.entity.method_31481())
            lastFoePos = foe.entity.method_19538();
        if (mode == Mode.WILD && foe.entity.method_31481() && foeGone(now)) {
            // While waiting on a capture, own can still move and the player stays held.
            if (!ended) { steerOwn(); holdPlayer(); }
            return;
        }
        // PvE: drop removed foes; when none remain, send the next one or win.
        if (peer == null) {
            // Only outside PvP: removed foes are pruned, then an empty list calls up the next
            // trainer Pokemon or ends with a win.
            if (!foes.isEmpty()) foes.removeIf(c -> c.entity == null || c.entity.method_31481());
            if (foes.isEmpty() && !sendNextFoe()) {
                end(true, class_2561.method_43471("gardabex.msg.voce_venceu")); return;
            }
        }
        // Transformations, balls and wake-ups run before retarget, so the target is picked from
        // the state after this tick's removals.
        tickDynamax(now);
        tickPrimal(now);
        tickImposter(now);
        tickBalls();
        tickWake(now);
        retarget();
        // No usable target after retargeting ends the fight.
        if (foe == null || foe.entity == null) {
            end(false, class_2561.method_43471("gardabex.msg.batalha_encerrada")); return;
        }
        // Too far apart: PvP ends, PvE pulls own Pokemon back.
        if (foe.entity.method_5858(own.entity) > LEASH * LEASH) {
            // PvP cannot pull one side back, so a pair too far apart just ends the fight.
            if (peer != null) { end(false, class_2561.method_43471("gardabex.msg.batalha_encerrada")); return; }
            pullBack();
        }

        // Player-side statuses tick first, so a damage-over-time faint is handled before any AI
        // acts.
        tickStatus(own, now);
        if (ended) return;
        if (ally != null) { tickStatus(ally, now); if (ended) return; }
        // The shared raid boss's statuses are ticked by its DRIVER only.
        if (peer == null && (mode != Mode.RAID || isDriver()))
            for (Combatant f : new ArrayList<>(foes)) { tickStatus(f, now); if (ended) return; }
        // Fields may chip or drain Pokemon to a faint, which can end the fight.
        tickFields(now);
        if (ended) return;
        // Ball guidance and own steering come before AI, so AI dodges react to this tick's
        // positions.
        steerBall();
        steerOwn();
        // The ally's AI targets the nearest of this session's enemies, cached for 40 ticks.
        if (ally != null && ally.entity != null && !ally.entity.method_31481())
            runAi(ally, pickTarget(ally, enemies(), now), now);
        // Local foe AI only in PvE (peer==null); in raids only the driver runs it.
        if (peer == null && (mode != Mode.RAID || isDriver())) {
            List<Combatant> mine = new ArrayList<>(2);
            // Raid: every player in the group is a target.
            if (mode == Mode.RAID && group != null)
                mine.addAll(group.players());
            else {
                addAlive(mine, own);
                addAlive(mine, ally);
            }
            // A copy is iterated, because a move can make a foe faint and change the list.
            for (Combatant f : new ArrayList<>(foes))
                if (!f.pokemon.isFainted())
                    runAi(f, pickTarget(f, mine, now), now);
        }
        // The player is held after all steering and before projectiles move.
        holdPlayer();

        // A projectile drops out once its tick reports it finished.
        projectiles.removeIf(p -> p.tick(world, this));
        // The melee queue runs in insertion order. A due entry is removed before it runs.
        Iterator<Delayed> it = delayed.iterator();
        while (it.hasNext()) {
            Delayed d = it.next();
            if (now >= d.at) { it.remove(); d.r.run(); }
        }
        // The animation queue is walked by index without an iterator, because a running callback
        // may add more entries through fxAt.
        for (int i = 0; i < fxQueue.size();) {
            Delayed d = fxQueue.get(i);
            if (now >= d.at) { fxQueue.remove(i); d.r.run(); } else i++;
        }
        // A queued hit may have ended the fight; then neither the start cue nor the HUD is sent.
        if (ended) return;

        // The start cue fires on the first tick at or after graceUntil.
        if (!graceAnnounced && now >= graceUntil) {
            graceAnnounced = true;
            player.method_7353(class_2561.method_43471("gardabex.msg.ja"), true);
            world.method_8396(null, own.entity.method_24515(),
                    class_3417.field_14627, class_3419.field_15254, 0.6f, 1.4f);
        }
        // The HUD is sent every live tick.
        sendHud(now);
    }

    /** Pulls own Pokemon back within leash range of the foe. */
    private void pullBack() {
        // Only the horizontal offset from the foe counts. Example: own 50 blocks east of the foe
        // gives keep 44 and dx = -6, a 6-block move back toward the foe.
        class_243 d = own.entity.method_19538().method_1020(foe.entity.method_19538()).method_18805(1, 0, 1);
        double len = d.method_1033();
        // Within a thousandth of a block no direction can be taken, so nothing is done.
        if (len < 1.0E-3) return;
        class_243 dir = d.method_1021(1 / len);
        double keep = LEASH - 4;
        double dx = dir.field_1352 * keep - d.field_1352, dz = dir.field_1350 * keep - d.field_1350;
        // Own's velocity is cleared before the move.
        own.damp(0);
        // The move is done only when the shifted bounding box has room. Otherwise own gets a kick
        // of 0.4 toward the foe.
        if (world.method_8587(own.entity, own.entity.method_5829().method_989(dx, 0, dz)))
            own.entity.method_5808(own.entity.method_23317() + dx, own.entity.method_23318(), own.entity.method_23321() + dz,
                    own.entity.method_36454(), own.entity.method_36455());
        else own.kick(-dir.field_1352 * 0.4, 0, -dir.field_1350 * 0.4);
    }

    /** Scale a raid bar value to Pokemon HP; dead rounds to 0 and a live boss
     *  never shows as dead (floor at 1). */
    private static int bossHp(float cur, float max, int hpMax) {
        // Example: bar 250 of 1000 with 200 max HP gives ceil(50) = 50. A bar at 0.1 gives
        // ceil(0.02) = 1. Bar maxima below 1 are treated as 1 to avoid dividing by zero.
        if (cur <= 0f) return 0;
        return Math.min(hpMax, Math.max(1, (int) Math.ceil(hpMax * (cur / Math.max(1f, max)))));
    }

    private boolean isRaidBoss(Combatant c) {
        // The boss is whichever Pokemon the current foe wraps, so the check depends on foe still
        // pointing at it.
        return raid != null && mode == Mode.RAID && c != null && c.pokemon == foePokemonOfRaid();
    }
    private Pokemon foePokemonOfRaid() { return foe == null ? null : foe.pokemon; }

    /** Mirror the raid boss bar onto the shown Pokemon's HP. */
    private void syncBossHp(Combatant t) {
        // The shown HP is overwritten from the raid bar rather than from damage math, so every
        // raid player sees the same value.
        t.pokemon.setCurrentHealth(bossHp(RaidBridge.cur(raid), RaidBridge.max(raid), t.pokemon.getMaxHealth()));
    }

    /** Raid boss hit: subtract (scaled) from the shared boss bar and mirror it onto the
     *  Pokemon HP. Returns false when the raid rejected the damage. */
    private boolean raidHit(Combatant t, int dmg) {
        if (raid == null || raidDown) return false;
        // Damage is scaled by the raid multiplier and clamped at 0 before it reaches the bar.
        float scaled = (float) Math.max(0, dmg * Cfg.raidDamageMult);
        // If the raid refuses the damage, applyHit falls back to normal HP loss on the shown
        // Pokemon.
        if (!RaidBridge.damage(raid, player, scaled)) return false;
        syncBossHp(t);
        return true;
    }

    /** If the boss's shown HP differs from the bar, push the difference to the raid
     *  and re-sync the shown HP. */
    private void reconcileBoss(Combatant t) {
        // Detects HP changes made outside raidHit, such as chip or status damage, and forwards
        // them.
        if (raid == null || raidDown) return;
        int hpMax = t.pokemon.getMaxHealth();
        int expected = bossHp(RaidBridge.cur(raid), RaidBridge.max(raid), hpMax);
        int shown = t.pokemon.getCurrentHealth();
        if (shown == expected) return;
        // Example: expected 50 and shown 40 sends 10 to the bar, then re-syncs the shown HP from
        // the bar.
        if (RaidBridge.damage(raid, player, expected - shown)) syncBossHp(t);
    }

    /**
     * Per-tick RAID bookkeeping: end the fight when the raid finishes or the boss
     * entity is gone, and (DRIVER ONLY) advance the shared turn timer. Returns true if
     * the caller should stop its tick.
     */
    private boolean tickRaid(long now) {
        // While the raid runs and the boss entity exists, the session keeps playing. Otherwise the
        // fight ends, as won only if the raid reports success.
        boolean fin = RaidBridge.finished(raid);
        if (!fin && foe.entity != null && !foe.entity.method_31481()) {
            // The first tick with an empty bar marks the boss down, drops it from foes and tells
            // the player.
            if (!raidDown && RaidBridge.cur(raid) <= 0f) {
                raidDown = true;
                foes.remove(foe);
                tell(class_2561.method_43471("gardabex.msg.raid_chefe_caiu"), true);
            }
            // After the boss is down, only steering, holding and the HUD continue until the raid
            // itself reports finished.
            if (raidDown) { steerOwn(); holdPlayer(); sendHud(now); return true; }
            reconcileBoss(foe);
            // Only the driver advances the group's shared turn clock, so each turn trigger fires
            // once per interval for the whole group.
            if (group != null && isDriver() && now >= group.nextTurnAt) {
                group.nextTurnAt = now + Cfg.raidTurnTicks; // advance the SHARED turn timer
                RaidBridge.runTrigger(raid, "TURN", player, group.nextTurn());
            }
            return false;
        }
        boolean won = fin && RaidBridge.succeeded(raid);
        end(won, class_2561.method_43471(won ? "gardabex.msg.raid_vencida"
                : "gardabex.msg.raid_encerrada"));
        return true;
    }

    /** Apply own-Pokemon movement from the input, relative to the camera yaw. */
    private void steerOwn() {
        // Movement is relative to the camera yaw, not own's body.
        long now = world.method_8510();
        // A Pokemon that cannot act is given zero movement and a free body rotation.
        if (!own.canAct(now)) { own.drive(0, 0, 0, false, Float.NaN); return; }
        double yaw = Math.toRadians(camYaw);
        // Rotates the input by the camera yaw. At yaw 0, full forward gives (0, 1) along +z; at
        // yaw 90 it gives (-1, 0).
        double mx = inF * -Math.sin(yaw) + inS * Math.cos(yaw);
        double mz = inF * Math.cos(yaw) + inS * Math.sin(yaw);
        // The body pitch follows the camera within ±35 degrees.
        own.entity.method_36457(class_3532.method_15363(camPitch, -35f, 35f)); // face where you aim vertically
        // Face the camera yaw while locked and for a moment after casting;
        // NaN frees the body.
        boolean aiming = locked || now < aimFaceUntil;
        // Speed comes from own's walk speed, and the jump input passes straight through.
        own.drive(mx, mz, own.walkSpeed(), inJump, aiming ? camYaw : Float.NaN);
    }

    /** Hold the player at the start position. */
    private void holdPlayer() {
        // Player velocity is zeroed every call, and a teleport back to the anchor happens only
        // past 1.5 blocks. Small drift is left alone to avoid jitter from constant teleports.
        player.method_18799(class_243.field_1353);
        if (player.method_19538().method_1025(anchor) > 1.5 * 1.5)
            player.method_48105(world, anchor.field_1352, anchor.field_1351, anchor.field_1350,
                    EnumSet.noneOf(class_2709.class),
                    player.method_36454(), player.method_36455());
    }

    /**
     * Unit look vector from the camera pitch and yaw reported by the client.
     */
    private class_243 camLook() { return class_243.method_1030(camPitch, camYaw); }

    /**
     * Orbit camera position: camDist behind own along the look, from 80% of own's height.
     * rayHitsFoe, aimFromPlayer and the HUD all use it.
     */
    private class_243 camPos() {
        return own.entity.method_19538().method_1031(0, own.entity.method_17682() * 0.8, 0)
                .method_1020(camLook().method_1021(camDist));
    }

    /** Is a live projectile about to pass through this Pokemon's body?
     *  Returns ±1 (strafe direction) or 0. */
    private int incomingDanger(Combatant self) {
        // Only shots aimed at this combatant count, and the first threat found decides.
        class_243 fp = self.entity.method_19538().method_1031(0, self.entity.method_17682() * 0.5, 0);
        for (Projectile pr : allProjectiles()) {
            if (pr.target != self) continue;
            class_243 r = fp.method_1020(pr.pos);
            double along = r.method_1026(pr.dir);
            // along is the projection of the body centre onto the shot's path. Shots that have
            // passed (under 0.5) or are more than 9 blocks out are ignored.
            if (along < 0.5 || along > 9) continue; // behind, or not close yet
            class_243 closest = pr.pos.method_1019(pr.dir.method_1021(along));
            double lateral = closest.method_1022(fp);
            // A miss is assumed when the closest approach is wider than the shot radius plus 60%
            // of the body width.
            if (lateral > pr.profile.projRadius + self.entity.method_17681() * 0.6) continue;
            // Dodge toward the side the shot is passing its body on.
            class_243 side = new class_243(-pr.dir.field_1350, 0, pr.dir.field_1352);
            // side is the shot direction turned a quarter turn horizontally. The sign says which
            // side of the path the body is on, and the dodge goes further that way.
            return side.method_1026(fp.method_1020(closest)) >= 0 ? 1 : -1;
        }
        return 0;
    }

    /**
     * Move score = power · STAB · type-effectiveness · offense/defense.
     * Physical/special follows the move's category (stage-adjusted).
     */
    private double score(Combatant attacker, Combatant defender, int s) {
        // Example: power 80, same type (STAB 1.5), double effective, attack 100 against defense 50
        // gives 80 × 1.5 × 2 × 2 = 480. Defense is at least 1 to avoid dividing by zero.
        Move m = attacker.move(s);
        MoveProfile mp = MoveProfile.of(m);
        // The category comes from the move profile string here, while applyHit uses the move's
        // damage category.
        boolean phys = mp.category.equals("physical");
        double atk = (phys ? attacker.atk() : attacker.spa()) * attacker.mult(phys ? MoveEffects.ATK : MoveEffects.SPA);
        double def = Math.max(1, (phys ? defender.def() : defender.spd()) * defender.mult(phys ? MoveEffects.DEF : MoveEffects.SPD));
        List<String> dt = new ArrayList<>();
        for (ElementalType t : defender.types()) dt.add(t.getName());
        double eff = TypeChart.mult(m.getType().getName(), dt);
        double stab = 1.0;
        for (ElementalType t : attacker.types()) if (t == m.getType()) { stab = 1.5; break; }
        return mp.power * stab * eff * atk / def;
    }

    /**
     * Each AI Pokemon gets this call once per tick. It steers every tick and casts only once
     * aiNextAct is reached.
     */
    private void runAi(Combatant self, Combatant target, long now) {
        if (target == null || target.entity == null || self.entity == null || self.entity.method_31481()) return;
        // A Pokemon being captured holds still.
        if (capturing(self)) { self.drive(0, 0, 0, false, Float.NaN); return; }
        PokemonEntity f = self.entity, o = target.entity;
        class_243 to = o.method_19538().method_1020(f.method_19538());
        double dist = to.method_37267();
        if (!self.canAct(now)) { self.drive(0, 0, 0, false, Float.NaN); return; }
        // Yaw that faces the target, using the same sign rules as steerOwn's movement math.
        float yaw = (float)Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350));

        // Unit to target (moving toward is the default action).
        double nx = dist > 1e-2 ? to.field_1352 / dist : 0;
        double nz = dist > 1e-2 ? to.field_1350 / dist : 0;
        // Current HP as a fraction of max, with the max at least 1.
        double hp = self.pokemon.getCurrentHealth() / (double)Math.max(1, self.pokemon.getMaxHealth());
        // GRACE: hold and face target, no movement, no dodge, no attack.
        if (now < graceUntil) { self.drive(0, 0, 0, false, yaw); return; }

        // Best melee vs. best ranged damage decides whether to close in or keep distance.
        double bestMelee = 0, bestRanged = 0;
        // Only damaging moves with PP count. Area moves are grouped with melee because both need
        // to be close.
        for (int s = 0; s < 4; s++) {
            if (self.move(s) == null || !self.hasPp(s)) continue;
            MoveProfile mp = MoveProfile.of(self.move(s));
            if (mp.isStatus()) continue;
            double sc = score(self, target, s);
            if (mp.kind == MoveProfile.Kind.MELEE || mp.kind == MoveProfile.Kind.AREA) bestMelee = Math.max(bestMelee, sc);
            else bestRanged = Math.max(bestRanged, sc);
        }
        // Kiting is chosen when the best ranged move beats the best melee by more than 10%, or
        // below 30% HP if any ranged move exists. Example: ranged 120 vs melee 100 kites; 105 vs
        // 100 closes in.
        boolean kite = bestRanged > bestMelee * 1.1 || (hp < 0.3 && bestRanged > 0);
        // Preferred distance: 7.5 blocks when kiting, 1.8 when closing in.
        double want = kite ? 7.5 : 1.8;
        if (!kite && self.allOutOfPp()) want = 1.8;

        // Reactive dodge: a shot about to cross its body gets a sidestep,
        // more likely when the player is aiming at it.
        int danger = incomingDanger(self);
        class_243 camToFoe = f.method_19538().method_1031(0, f.method_17682() * 0.5, 0)
                .method_1020(camPos()).method_1029();
        // The dodge chance rises only when the target is own and the camera points within about 21
        // degrees of this AI's body.
        boolean aimedAt = target == this.own
                && camLook().method_1026(camToFoe) > 0.93;
        // With a threat, dodge readiness and a roll (80% if aimed at, else 55%), it steps sideways
        // with a small hop and waits 28 to 47 ticks before the next dodge.
        if (danger != 0 && now >= self.aiDodgeAt
                && rng.nextDouble() < (aimedAt ? 0.8 : 0.55)) {
            class_243 pdir = null;
            for (Projectile pr : allProjectiles()) if (pr.target == self) { pdir = pr.dir; break; }
            if (pdir != null) {
                class_243 perp = new class_243(-pdir.field_1350, 0, pdir.field_1352).method_1021(danger);
                self.kick(perp.field_1352 * 0.62, 0.22, perp.field_1350 * 0.62);
                self.aiDodgeAt = now + 28 + rng.nextInt(20);
            }
        }
        // Re-roll the strafe direction now and then.
        if (now > self.aiStrafeUntil) {
            self.aiStrafe = rng.nextBoolean() ? 1f : -1f;
            self.aiStrafeUntil = now + 25 + rng.nextInt(40);
        }
        // More than 1.5 blocks outside the preferred distance it moves in. More than 1.5 inside, a
        // kiter backs off and a brawler holds. Example: want 7.5 and distance 10 advances;
        // distance 5 backs away.
        double fwd = dist > want + 1.5 ? 1 : (dist < want - 1.5 ? (kite ? -1 : 0.0) : 0.0);
        // Kiters strafe hard; brawlers strafe more up close (0.6 under 4.5 blocks) than far away
        // (0.25).
        double strafeAmt = kite ? 0.85 : (dist < 4.5 ? 0.6 : 0.25);
        // Adds the approach and the strafe, the strafe being the unit vector turned a quarter
        // turn.
        double dx = nx * fwd + (nz * self.aiStrafe) * strafeAmt;
        double dz = nz * fwd - (nx * self.aiStrafe) * strafeAmt;
        // Jump when blocked by a wall on the ground; always face the target.
        self.drive(dx, dz, self.walkSpeed() * 0.95, f.field_5976 && f.method_24828(), yaw);

        if (now < self.aiNextAct) return;

        // Struggle: out of PP, only up close.
        if (self.allOutOfPp()) {
            if (dist < 4.5 && self.canStruggle(now)) {
                use(self, target, -1, to.method_1031(0, o.method_17682() * 0.5 - f.method_17682() * 0.5, 0).method_1029());
                self.aiNextAct = now + aiDelay(12 + rng.nextInt(10));
            }
            return;
        }

        // Every ready slot gets a weight, and one is drawn at random in proportion to the weights.
        List<Integer> options = new ArrayList<>(); List<Double> weights = new ArrayList<>();
        for (int s = 0; s < 4; s++) {
            if (!self.ready(s, now)) continue;
            MoveProfile mp = MoveProfile.of(self.move(s));
            double w = 0;
            // Reference weight for status moves: the best damage score, at least 1, so status
            // moves stay comparable to attacks.
            double ref = Math.max(1, Math.max(bestMelee, bestRanged));
            switch (mp.kind) {
                // Melee counts only within 7 blocks, at full weight within 3.5 and half beyond.
                case MELEE -> w = dist < 7 ? score(self, target, s) * (dist < 3.5 ? 1.0 : 0.5) : 0;
                // Projectiles work at range, get a bonus when kiting and are down-weighted to 40%
                // point-blank.
                case PROJECTILE -> w = dist > 2 ? score(self, target, s) * (kite ? 1.2 : 1.0) : score(self, target, s) * 0.4;
                // Area moves count only when the target is half a block inside the radius,
                // preferred within 4 blocks.
                case AREA -> w = dist < mp.areaRadius - 0.5 ? score(self, target, s) * (dist < 4 ? 1.1 : 0.8) : 0;
                // A foe-status move is worth using if its status can land, or on a coin flip for a
                // volatile effect, or if it lowers a stat the target has above -2. It is only used
                // between 3 and 16 blocks.
                case STATUS_FOE -> {
                    MoveEffects.StatusEffect ef = mp.effect;
                    boolean useful = ef != null && ef.inflict != RtStatus.NONE && target.canInflict(ef.inflict, ef.powder, now);
                    if (ef != null && !ef.vs.isEmpty() && rng.nextDouble() < 0.5) useful = true;
                    if (ef != null) for (int i = 0; i < 5; i++) if (ef.foe[i] < 0 && target.stages[i] > -2) useful = true;
                    if (useful && dist > 3 && dist < 16) w = ref * 0.5;
                }
                case STATUS_SELF -> {
                    MoveEffects.StatusEffect ef = mp.effect;
                    // Self moves go through wantsSelf's HP and stage rules at 80% of the reference
                    // weight.
                    if (ef != null && wantsSelf(self, ef)) w = ref * 0.8;
                }
                default -> {}
            }
            if (w > 0) { options.add(s); weights.add(w); }
        }

        if (options.isEmpty()) return;
        // Example: weights 2, 1 and 1 and a roll of 2.5 give 2.5 - 2 = 0.5, then 0.5 - 1 ≤ 0, so
        // the second option is picked. The last option is the fallback against rounding.
        double total = 0; for (double wv : weights) total += wv;
        double roll = rng.nextDouble() * total;
        int pick = options.get(options.size() - 1);
        for (int i = 0; i < options.size(); i++) { roll -= weights.get(i); if (roll <= 0) { pick = options.get(i); break; } }
        MoveProfile pm = MoveProfile.of(self.move(pick));
        // The aim runs from this body's centre height to the target's centre height.
        class_243 aim = to.method_1031(0, o.method_17682() * 0.5 - f.method_17682() * 0.5, 0);
        // Projectiles and status shots lead a moving target.
        if (pm.kind == MoveProfile.Kind.PROJECTILE || pm.kind == MoveProfile.Kind.STATUS_FOE) {
            // Projectile and status shots lead the target by 60% of its velocity over the
            // estimated flight time, capped at 12 ticks. The speed is floored at 0.1.
            double ticks = Math.min(12, aim.method_1033() / Math.max(0.1, pm.projSpeed));
            class_243 v = target.velocity();
            aim = aim.method_1031(v.field_1352 * ticks * 0.6, 0, v.field_1350 * ticks * 0.6);
        }
        use(self, target, pick, aim.method_1029());
        // After casting, the AI waits 10 to 21 ticks, scaled by the AI delay multiplier.
        self.aiNextAct = now + aiDelay(10 + rng.nextInt(12));
    }

    // ---- Using moves ---------------------------------------------------------

    /** Does the camera's center ray pass through the current foe's body? */
    private boolean rayHitsFoe() {
        // Projects the foe's body centre onto the camera ray; anything less than half a block
        // ahead does not count.
        if (foe == null || foe.entity == null) return false;
        class_243 cam = camPos(), look = camLook();
        class_243 fc = foe.entity.method_19538().method_1031(0, foe.entity.method_17682() * 0.5, 0);
        class_243 rel = fc.method_1020(cam);
        double t = rel.method_1026(look);
        if (t < 0.5) return false;
        // Hit radius: half the larger of the foe's width and height, plus 0.35.
        double r = Math.max(foe.entity.method_17681(), foe.entity.method_17682()) * 0.5 + 0.35;
        return rel.method_1020(look.method_1021(t)).method_1033() <= r;
    }

    /** Aim direction from own Pokemon: at the foe when locked or under the crosshair,
     *  else at what the crosshair hits (up to 48 blocks). */
    private class_243 aimFromPlayer() {
        // The shot starts at 60% of own's height, so the returned direction is from that point.
        class_243 origin = own.entity.method_19538().method_1031(0, own.entity.method_17682() * 0.6, 0);
        class_243 look = camLook();
        class_243 point;
        // Locking or a crosshair on the foe aims at its centre. Otherwise the crosshair point is
        // found with a world raycast that ignores own.
        if (foe != null && foe.entity != null && (locked || rayHitsFoe())) {
            point = foe.entity.method_19538().method_1031(0, foe.entity.method_17682() * 0.5, 0);
        } else {
            class_243 cam = camPos();
            class_243 far = cam.method_1019(look.method_1021(48));
            class_3965 hit = world.method_17742(new class_3959(cam, far, class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, own.entity));
            // A miss uses the far end of the 48-block ray.
            point = hit.method_17783() == class_239.class_240.field_1333 ? far : hit.method_17784();
        }
        class_243 d = point.method_1020(origin);
        // Points within 1.5 blocks of own (2.25 squared) or behind the look fall back to the plain
        // camera look, so shots don't fire backward or spin wildly.
        if (d.method_1027() < 2.25 || d.method_1026(look) <= 0) return look; // already at/past the target: plain gaze
        return d.method_1029();
    }

    /**
     * Both player and AI casts go through here. slot -1 means Struggle.
     */
    private void use(Combatant a, Combatant t, int slot, class_243 aim) {
        if (ended) return;
        long now = world.method_8510();
        MoveProfile mp = slot >= 0 ? MoveProfile.of(a.move(slot)) : MoveProfile.STRUGGLE;
        // The cooldown starts before the confusion and infatuation rolls, so a failed cast still
        // uses up the slot's cooldown.
        if (slot >= 0) a.startCooldown(slot, now); else a.startStruggle(now);

        // Confusion can stop a move before it starts.
        if (a.confusedUntil > now && rng.nextDouble() < 0.33) {
            chip(a, Math.max(1, a.pokemon.getMaxHealth() / 10));
            tell(class_2561.method_43469("gardabex.msg.se_machucou_na_confusao", a.pokemon.getSpecies().getName()), true);
            return;
        }
        // Infatuation can stop a move before it starts (half the time).
        if (a.charmedUntil > now && rng.nextDouble() < 0.5) {
            tell(class_2561.method_43469("gardabex.msg.esta_apaixonado_e_nao", a.pokemon.getSpecies().getName()), true);
            return;
        }

        class_243 origin = a.entity.method_19538().method_1031(0, a.entity.method_17682() * 0.6, 0);
        // Cobblemon's own cast animation when available, else the particle fallback.
        boolean cobble = CobbleFx.cast(world, a, t, mp, this::fxAt);
        if (!cobble) Fx.cast(world, origin, aim, mp);
        // Own keeps facing the aim for 30 ticks after casting.
        if (a == own) aimFaceUntil = now + 30;

        switch (mp.kind) {
            case MELEE -> {
                // A wound-up melee strikes later with fresh aim. A semi-invulnerable move also
                // hops up and is invulnerable for the wind-up plus 4 ticks.
                if (mp.windup > 0) {
                    if (mp.semiInv) { a.iframesUntil = now + mp.windup + 4; a.kick(0, 0.75, 0); }
                    fxAt(mp.windup, () -> {
                        // Wound-up strikes are dropped if either entity was removed during the
                        // wind-up.
                        if (a.entity.method_31481() || t.entity.method_31481()) return;
                        // Fresh aim from the target's current position after the wind-up.
                        melee(a, t, slot, mp, aimFor(a, t,
                                a.entity.method_19538().method_1031(0, a.entity.method_17682() * 0.6, 0)), cobble);
                    });
                } else {
                    melee(a, t, slot, mp, aim, cobble);
                }
            }
            case PROJECTILE, STATUS_FOE -> {
                // Only projectiles wind up; foe-status shots fire at once from the cast origin.
                if (mp.windup > 0 && mp.kind == MoveProfile.Kind.PROJECTILE) {
                    fxAt(mp.windup, () -> {
                        if (a.entity.method_31481() || t.entity.method_31481()) return;
                        class_243 o2 = a.entity.method_19538().method_1031(0, a.entity.method_17682() * 0.6, 0);
                        projectiles.add(new Projectile(a, t, slot, mp, o2, aimFor(a, t, o2)));
                    });
                } else {
                    projectiles.add(new Projectile(a, t, slot, mp, origin, aim));
                }
            }
            case AREA -> {
                // Leap blasts hop and land after 12 ticks. Others slow the user and go off after
                // 8.
                if (mp.leap) a.kick(0, 0.65, 0); else a.damp(0.2);
                fxAt(mp.leap ? 12 : 8, () -> areaBlast(a, slot, mp));
            }
            case STATUS_SELF -> selfMove(a, mp, origin);
            default -> {}
        }
    }

    /** Live aim toward the target from a given origin; the player's own Pokemon
     *  uses the player's aim instead. */
    private class_243 aimFor(Combatant a, Combatant t, class_243 from) {
        // Own re-aims from the player's camera. Others aim at the target's centre, with +z for a
        // target exactly at the origin.
        if (a == own) return aimFromPlayer();
        class_243 d = t.entity.method_19538().method_1031(0, t.entity.method_17682() * 0.5, 0).method_1020(from);
        return d.method_1027() < 1e-4 ? new class_243(0, 0, 1) : d.method_1029();
    }

    /** Lunge once, then keep checking during the swing window if the foe is in range. */
    private void melee(Combatant a, Combatant t, int slot, MoveProfile mp, class_243 aim, boolean cobble) {
        // The lunge happens once. Then five hit checks follow at 2, 4, 6, 8 and 10 ticks, sharing
        // one done flag, so at most one hit lands.
        if (ended) return;
        long now = world.method_8510();
        class_243 origin = a.entity.method_19538().method_1031(0, a.entity.method_17682() * 0.6, 0);
        class_243 flat = new class_243(aim.field_1352, 0, aim.field_1350);
        // The lunge direction is flattened and normalized, with +z when the aim is vertical.
        flat = flat.method_1027() < 1e-4 ? new class_243(0, 0, 1) : flat.method_1029();
        class_243 dash = flat;
        a.kick(dash.field_1352 * 0.85, 0.1, dash.field_1350 * 0.85);
        if (!cobble) Fx.slash(world, origin, dash, mp);

        final boolean[] done = {false};
        for (int k = 2; k <= 10; k += 2) {
            delayed.add(new Delayed(now + k, () -> {
                if (done[0] || ended || a.entity.method_31481() || t.entity.method_31481()) return;
                class_243 dirNow = t.entity.method_19538().method_1020(a.entity.method_19538());
                // d is the gap between body surfaces: centre distance minus half of both widths.
                double d = dirNow.method_37267() - (a.entity.method_17681() + t.entity.method_17681()) * 0.5;
                // cos measures how well the target lines up with the lunge; at almost zero
                // distance it counts as perfect.
                double cos = dirNow.method_37267() < 0.05 ? 1 : dash.method_1026(new class_243(dirNow.field_1352, 0, dirNow.field_1350).method_1029());
                // Height-aware: a swing can't reach far above or below; the
                // tolerance grows when either side flies.
                double reach = (!a.flying && !t.flying) ? 2.0 : 3.5;
                boolean sameLevel = Math.abs(dirNow.field_1351) < Math.max(reach, t.entity.method_17682() + 0.5);
                // Example: range 4 gives reach max(1.6, 2.2) = 2.2. The target must also be within
                // about 63 degrees of the lunge (cos > 0.45).
                if (d <= Math.max(1.6, mp.range * 0.55) && cos > 0.45 && sameLevel) {
                    done[0] = true;
                    a.damp(0.15);
                    applyHit(a, t, slot, mp);
                    impactFx(t.entity.method_19538().method_1031(0, t.entity.method_17682() * 0.5, 0), mp);
                }
            }));
        }
    }

    private void areaBlast(Combatant a, int slot, MoveProfile mp) {
        if (ended || a.entity == null || a.entity.method_31481()) return;
        class_243 c = a.entity.method_19538();
        // The ring has 24 puffs at 15-degree steps on a circle of 60% of the blast radius.
        for (int i = 0; i < 24; i++) {
            double ang = i * Math.PI / 12;
            double r = mp.areaRadius * 0.6;
            world.method_14199(mp.particle,
                    c.field_1352 + Math.cos(ang) * r, c.field_1351 + 0.2, c.field_1350 + Math.sin(ang) * r, 2, 0.1, 0.1, 0.1, 0.02);
        }
        world.method_14199(class_2398.field_11236, c.field_1352, c.field_1351 + 0.3, c.field_1350, 1, 0, 0, 0, 0);
        world.method_8396(null, a.entity.method_24515(), class_3417.field_14833,
                class_3419.field_15254, 0.8f, 0.6f);
        // Each enemy is tested by horizontal distance from the blast centre. Targets more than 4
        // blocks above are excluded; the code sets no limit below.
        for (Combatant t : targetsOf(a)) {
            double dx = t.entity.method_23317() - c.field_1352, dz = t.entity.method_23321() - c.field_1350;
            double dy = t.entity.method_23318() - c.field_1351;
            if (Math.sqrt(dx * dx + dz * dz) > mp.areaRadius || dy > 4) continue;
            // Leap slams only hit grounded, low targets.
            if (mp.leap && (t.flying || !t.entity.method_24828() && dy > 1.5)) continue;
            applyHit(a, t, slot, mp);
            if (ended) return; // a hit can end the battle
        }
    }

    /**
     * Each effect can report success, and if none did the player hears that nothing happened.
     */
    private void selfMove(Combatant a, MoveProfile mp, class_243 origin) {
        MoveEffects.StatusEffect ef = mp.effect;
        long now = world.method_8510();
        boolean any = false;
        // Particle fallback when Cobblemon's effects aren't available.
        if (!CobbleFx.ready()) {
            Fx.aura(world, a.entity.method_19538().method_1031(0, 0.2, 0),
                    Math.max(0.8, a.entity.method_17681()), mp.particle);
            world.method_14199(mp.particle, origin.field_1352, origin.field_1351, origin.field_1350, 15, 0.5, 0.5, 0.5, 0.02);
        }

        // Protect makes the user invulnerable for 24 ticks (three dodge windows).
        if (ef.protect) { a.iframesUntil = now + DODGE_IFRAMES * 3L; any = true;
            if (a == own) tell(class_2561.method_43471("gardabex.msg.protegido"), true); }
        // Rest heals fully, drops the current status, then sets an 80-tick sleep. Heal-only moves
        // take the other branch.
        if (ef.rest) { heal(a, 1.0); a.status = RtStatus.NONE; a.setStatus(RtStatus.SLEEP, 80, now); any = true; }
        else if (ef.heal > 0) { heal(a, ef.heal); any = true; }
        // Up to five stat stages can change.
        for (int i = 0; i < 5; i++) if (ef.self[i] != 0) any |= changeStage(a, i, ef.self[i]);
        if (!ef.side.isEmpty()) { applySide(a, ef.side, now); any = true; }
        if (!ef.hazard.isEmpty()) any |= placeHazard(a, ef.hazard, now);
        if (!ef.weather.isEmpty()) any |= setWeather(ef.weather, now);
        if (!ef.terrain.isEmpty()) any |= setTerrain(ef.terrain, now);
        if (ef.pseudo.equals("gravity")) { setGravity(now); any = true; }
        if (!ef.selfVs.isEmpty()) any |= applySelfVolatile(a, ef.selfVs, now);
        if (!ef.special.isEmpty()) any |= applySpecial(a, ef.special, now);
        if (!any && a == own) tell(class_2561.method_43471("gardabex.msg.mas_nada_aconteceu"), true);
    }

    /**
     * Runs when a status move lands.
     */
    private void applyFoeEffect(Combatant a, Combatant t, MoveProfile mp) {
        MoveEffects.StatusEffect ef = mp.effect;
        long now = world.method_8510();
        boolean any = false;
        if (ef.inflict != RtStatus.NONE) any |= inflict(t, ef.inflict, ef.powder, now);
        for (int i = 0; i < 5; i++) if (ef.foe[i] != 0) any |= changeStage(t, i, ef.foe[i]);
        if (!ef.vs.isEmpty()) any |= applyFoeVolatile(a, t, ef.vs, now);
        // Whirlwind and Roar push the target horizontally away from the user and stun it for 30
        // ticks.
        if (ef.special.equals("whirlwind") || ef.special.equals("roar")) {
            class_243 away = t.entity.method_19538().method_1020(a.entity.method_19538()).method_18805(1, 0, 1);
            away = away.method_1027() < 1e-4 ? new class_243(0, 0, 1) : away.method_1029();
            t.kick(away.field_1352 * 1.6, 0.4, away.field_1350 * 1.6);
            t.stunUntil = now + 30; any = true;
        }
        if (!any && a == own) tell(class_2561.method_43469("gardabex.msg.nao_teve_efeito_em", t.pokemon.getSpecies().getName()), true);
    }

    // ---- Follow-up effect application ---------------------------------------

    /** Foes of {@code a}. */
    private List<Combatant> targetsOf(Combatant a) {
        // The player side targets enemies(). Anyone else, including the peer's Pokemon as seen
        // from here, targets this session's own and ally.
        if (a == own || a == ally) return enemies();
        List<Combatant> l = new ArrayList<>(2); addAlive(l, own); addAlive(l, ally); return l;
    }
    /** {@code a} and its allies (the side a self/field move affects). */
    private List<Combatant> teamOf(Combatant a) {
        // For a combatant that is neither this side nor the peer's, the team is every live PvE
        // foe.
        List<Combatant> l = new ArrayList<>(2);
        if (a == own || a == ally) { addAlive(l, own); addAlive(l, ally); }
        else if (peer != null && (a == peer.own || a == peer.ally)) {
            addAlive(l, peer.own); addAlive(l, peer.ally);
        } else for (Combatant c : foes) addAlive(l, c);
        return l;
    }
    /** Every live unit this session drives: own, ally and — in PvE — the foes. */
    private List<Combatant> myUnits() {
        // In PvP the foes list is empty and not added, so peer-driven Pokemon come from
        // peer.myUnits() where needed.
        List<Combatant> l = new ArrayList<>(4);
        addAlive(l, own);
        addAlive(l, ally);
        if (peer == null) for (Combatant f : foes) addAlive(l, f);
        return l;
    }

    /**
     * Residual damage of at least 1 goes through the dynamax shield first; full absorption returns
     * false. Returns true only when the hit causes a faint.
     */
    private boolean chip(Combatant c, int dmg) {
        Pokemon p = c.pokemon;
        dmg = absorbShield(c, Math.max(1, dmg));
        if (dmg <= 0) return false;
        p.setCurrentHealth(Math.max(0, p.getCurrentHealth() - Math.max(1, dmg)));
        world.method_8421(c.entity, (byte)2);
        if (p.getCurrentHealth() <= 0) { onFaint(c); return true; }
        return false;
    }

    // ---- Field / side / weather system ------

    private static class_2561 sideName(String s) {
        // Known side ids get a translated name; others are shown raw.
        return switch (s) {
            case "reflect", "lightscreen", "auroraveil", "tailwind", "safeguard", "mist", "luckychant" -> class_2561.method_43471("gardabex.side." + s);
            default -> class_2561.method_43470(s);
        };
    }

    /** A side effect benefits the CASTER's whole side. */
    private void applySide(Combatant a, String side, long now) {
        // Tailwind lasts 160 ticks and every other side effect 200. Only team members alive at
        // cast time get it.
        long until = now + (side.equals("tailwind") ? 160 : 200);
        for (Combatant c : teamOf(a))
            switch (side) {
                case "reflect" -> c.reflectUntil = until;
                case "lightscreen" -> c.lightUntil = until;
                case "auroraveil" -> { c.reflectUntil = until; c.lightUntil = until; }
                case "tailwind" -> c.tailwindUntil = until;
                case "safeguard" -> c.safeguardUntil = until;
                case "mist" -> c.mistUntil = until;
                case "luckychant" -> c.luckyUntil = until;
                default -> {}
            }
        tell(class_2561.method_43469("gardabex.msg.ativo", sideName(side)), true);
    }

    /** Lay a hazard at the nearest target. One per kind per caster. */
    private boolean placeHazard(Combatant a, String kind, long now) {
        // The hazard sits at the nearest enemy's feet. With no enemy it fails.
        List<Combatant> vs = targetsOf(a);
        if (vs.isEmpty()) return false;
        class_243 p = nearest(vs, a).entity.method_19538();
        // Re-casting the same kind moves it and resets its timer. Different casters can stack the
        // same kind.
        hazards.removeIf(h -> h.kind().equals(kind) && h.caster() == a);
        hazards.add(new Hazard(kind, p, now + 300, a));
        // Kinds other than spikes, stealth rock and toxic spikes share the web label.
        class_2561 n = class_2561.method_43471("gardabex.hazard."
                + (kind.equals("spikes") || kind.equals("stealthrock") || kind.equals("toxicspikes") ? kind : "web"));
        tell(class_2561.method_43469("gardabex.msg.espalhados_pelo_chao", n), true);
        return true;
    }

    /** Hazards bite the caster's foes standing on them, once per cooldown per mon. */
    private void tickHazards(long now) {
        // Expired hazards and hazards whose caster's entity is gone are removed.
        if (hazards.isEmpty()) return;
        for (Iterator<Hazard> it = hazards.iterator(); it.hasNext();) {
            Hazard h = it.next();
            if (now >= h.until() || h.caster().entity == null || h.caster().entity.method_31481()) { it.remove(); continue; }
            // Marker ring.
            if (now % 10 == 0) {
                class_2394 part = switch (h.kind()) {
                    case "spikes" -> class_2398.field_11205;
                    case "stealthrock" -> class_2398.field_17430;
                    case "toxicspikes" -> class_2398.field_22246;
                    default -> class_2398.field_11204;
                };
                for (int i = 0; i < 8; i++) {
                    double ang = i * Math.PI / 4;
                    world.method_14199(part, h.pos().field_1352 + Math.cos(ang) * 2.5, h.pos().field_1351 + 0.15,
                            h.pos().field_1350 + Math.sin(ang) * 2.5, 1, 0.05, 0.02, 0.05, 0);
                }
            }
            for (Combatant v : targetsOf(h.caster())) {
                class_243 d = v.entity.method_19538().method_1020(h.pos());
                // A combatant is on a hazard within 2.8 blocks horizontally and 2 vertically.
                if (Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350) > 2.8 || Math.abs(d.field_1351) > 2.0) continue;
                // hazardCd defaults to -100, so the first contact bites. After that, any hazard
                // waits 24 ticks per combatant.
                if (now - hazardCd.getOrDefault(v, -100L) < 24) continue;
                hazardCd.put(v, now);
                boolean grounded = v.entity.method_24828() && !v.flying;
                int max = v.pokemon.getMaxHealth();
                switch (h.kind()) {
                    // A faint from chip damage ends this pass of hazards for the tick.
                    case "spikes" -> { if (grounded && chip(v, max / 8)) return; }
                    case "stealthrock" -> { // type-scaled
                        List<String> dt = new ArrayList<>(); for (ElementalType t : v.types()) dt.add(t.getName());
                        // Example: 160 max HP against a target that takes rock at 4x gives 160 / 8
                        // × 4 = 80.
                        if (chip(v, (int)(max / 8.0 * TypeChart.mult("rock", dt)))) return;
                    }
                    case "toxicspikes" -> { if (grounded) inflict(v, RtStatus.POISON, false, now); }
                    default -> { if (grounded) changeStage(v, MoveEffects.SPE, -1); } // sticky web
                }
                // A status or stage change can also end the fight, which stops the scan.
                if (ended) return;
            }
        }
    }

    /** Per-move field multiplier (on top of STAB/type): weather and terrain. */
    private double fieldMult(String type) {
        // Example: a water move in rain gives 1.5. The same move in sun gives 0.5. A dragon move
        // on misty terrain gives 0.5.
        double m = 1.0;
        switch (weather) {
            case "sun" -> { if (type.equals("fire")) m *= 1.5; else if (type.equals("water")) m *= 0.5; }
            case "rain" -> { if (type.equals("water")) m *= 1.5; else if (type.equals("fire")) m *= 0.5; }
            default -> {}
        }
        switch (terrain) {
            case "electricterrain" -> { if (type.equals("electric")) m *= 1.3; }
            case "grassyterrain" -> { if (type.equals("grass")) m *= 1.3; }
            case "psychicterrain" -> { if (type.equals("psychic")) m *= 1.3; }
            case "mistyterrain" -> { if (type.equals("dragon")) m *= 0.5; }
            default -> {}
        }
        return m;
    }

    /** Move ids → weather ids; the weather is shared with the peer. */
    private boolean setWeather(String w, long now) {
        // Move or script ids map to short weather names. Unknown ids and the weather already
        // active return false without refreshing the timer.
        String name = switch (w) {
            case "raindance" -> "rain";
            case "sunnyday" -> "sun";
            case "sandstorm" -> "sand";
            case "hail" -> "hail";
            case "snowscape", "snow" -> "snow";
            default -> ""; // unknown id: no change
        };
        if (name.isEmpty() || name.equals(weather)) return false;
        // Weather lasts 240 ticks.
        weather = name; weatherUntil = now + 240;
        if (peer != null) { peer.weather = name; peer.weatherUntil = weatherUntil; } // same field for both sides
        tell(class_2561.method_43471(switch (name) {
            case "rain" -> "gardabex.weather.rain"; case "sun" -> "gardabex.weather.sun";
            case "sand" -> "gardabex.weather.sand"; case "hail" -> "gardabex.weather.hail";
            default -> "gardabex.weather.snow"; }), true);
        return true;
    }

    /**
     * Terrain ids are stored as given. The message uses the psychic key for any id other than the
     * three named.
     */
    private boolean setTerrain(String t, long now) {
        if (t.equals(terrain)) return false;
        terrain = t; terrainUntil = now + 240;
        if (peer != null) { peer.terrain = t; peer.terrainUntil = terrainUntil; }
        tell(class_2561.method_43471(switch (t) {
            case "electricterrain" -> "gardabex.terrain.electric";
            case "grassyterrain" -> "gardabex.terrain.grassy";
            case "mistyterrain" -> "gardabex.terrain.misty";
            default -> "gardabex.terrain.psychic"; }), true);
        return true;
    }

    private void setGravity(long now) {
        // All mons on both sides come down.
        List<Combatant> all = new ArrayList<>(myUnits());
        if (peer != null) all.addAll(peer.myUnits());
        for (Combatant c : all) { c.groundedUntil = now + 240; c.stopFlying(); }
        tell(class_2561.method_43471("gardabex.msg.a_gravidade_aumentou_ninguem"), true);
    }

    private boolean applySelfVolatile(Combatant a, String vs, long now) {
        String n = a.pokemon.getSpecies().getName();
        switch (vs) {
            // These set a 300-tick crit boost, which adds 2 to the crit ratio in applyHit.
            case "focusenergy", "laserfocus", "dragoncheer" -> {
                a.critUntil = now + 300;
                tell(class_2561.method_43469("gardabex.msg.esta_concentrado", n), true); return true;
            }
            // Regen heals a sixteenth of max HP on each 40-tick pulse for 240 ticks.
            case "aquaring", "ingrain" -> {
                a.regenUntil = now + 240;
                tell(class_2561.method_43469("gardabex.msg.vai_se_curando_aos", n), true); return true;
            }
            case "magnetrise" -> {
                a.levitateUntil = now + 120;
                tell(class_2561.method_43469("gardabex.msg.flutua_com_eletromagnetismo", n), true); return true;
            }
            case "endure" -> { a.endureUntil = now + 20;
                tell(class_2561.method_43469("gardabex.msg.se_preparou_para_aguentar", n), true); return true; }
            // Substitute costs a quarter of max HP: at 100 max HP it needs more than 25 current HP
            // and creates a 25-point substitute. A second one while one stands fails.
            case "substitute" -> {
                int cost = a.pokemon.getMaxHealth() / 4;
                if (a.subHp > 0 || a.pokemon.getCurrentHealth() <= cost) return false;
                a.pokemon.setCurrentHealth(a.pokemon.getCurrentHealth() - cost);
                a.subHp = cost;
                tell(class_2561.method_43469("gardabex.msg.criou_um_substituto", n), true); return true;
            }
            default -> { return false; }
        }
    }

    private boolean applyFoeVolatile(Combatant a, Combatant t, String vs, long now) {
        String n = t.pokemon.getSpecies().getName();
        // Safeguard stops confusion and yawn only; the other volatiles still land.
        if (now < t.safeguardUntil && (vs.equals("confusion") || vs.equals("yawn"))) return false;
        switch (vs) {
            // Confusion cannot stack and lasts 80 to 139 ticks.
            case "confusion" -> { if (t.confusedUntil > now) return false;
                t.confusedUntil = now + 80 + rng.nextInt(60);
                CobbleFx.simple(world, t, "confused", this::fxAt);
                tell(class_2561.method_43469(t == own ? "gardabex.msg.confused_bad" : "gardabex.msg.confused_good", n), true); }
            case "attract" -> { if (t.charmedUntil > now) return false;
                t.charmedUntil = now + 120;
                tell(class_2561.method_43469("gardabex.msg.se_apaixonou", n), true); }
            case "taunt" -> { t.tauntUntil = now + 80;
                tell(class_2561.method_43469("gardabex.msg.caiu_na_provocacao", n), true); }
            case "torment" -> { t.tormentUntil = now + 160;
                tell(class_2561.method_43469("gardabex.msg.esta_atormentado", n), true); }
            // Disable and Encore act on the last used slot and fail if the target has not used one
            // yet.
            case "disable" -> { if (t.lastSlot < 0) return false; t.disabledSlot = t.lastSlot; t.disabledUntil = now + 80;
                tell(class_2561.method_43469("gardabex.msg.um_golpe_de_foi", n), true); }
            case "encore" -> { if (t.lastSlot < 0) return false; t.encoreUntil = now + 60;
                tell(class_2561.method_43469("gardabex.msg.foi_forcado_a_repetir", n), true); }
            // Yawn fails on a target already drowsy or with a status. tickFields puts it to sleep
            // 60 ticks later.
            case "yawn" -> { if (t.yawnAt > 0 || t.status != RtStatus.NONE) return false; t.yawnAt = now + 60;
                tell(class_2561.method_43469("gardabex.msg.ficou_sonolento", n), true); }
            // Flinch stuns for 10 ticks without a message and always reports success.
            case "flinch" -> t.stunUntil = Math.max(t.stunUntil, now + 10);
            // Grass types are immune to Leech Seed, and a seeded target cannot be seeded again
            // until the seed runs out.
            case "leechseed" -> { for (ElementalType ty : t.types()) if (ty.getName().equals("grass")) return false;
                if (t.leechUntil > now) return false; t.leechUntil = now + 200; t.leechSeeder = a;
                tell(class_2561.method_43469("gardabex.msg.foi_semeado", n), true); }
            default -> { return false; }
        }
        return true;
    }

    private boolean applySpecial(Combatant a, String name, long now) {
        switch (name) {
            // Wish heals half HP 60 ticks later through the animation queue, so it is lost if the
            // fight ends first.
            case "wish" -> { fxAt(60, () -> { if (!a.pokemon.isFainted()) heal(a, 0.5); });
                tell(class_2561.method_43469("gardabex.msg.fez_um_pedido", a.pokemon.getSpecies().getName()), true); return true; }
            // These cure the caster's whole live team and succeed only if at least one status was
            // removed.
            case "healbell", "aromatherapy", "refresh", "purify" -> { boolean any = false;
                for (Combatant c : teamOf(a)) if (c.status != RtStatus.NONE) { c.clearStatus(now); any = true; }
                if (any) tell(class_2561.method_43471("gardabex.msg.os_status_foram_curados"), true); return any; }
            // Haze zeroes every stage on both sides, including the peer's units.
            case "haze" -> { List<Combatant> all = new ArrayList<>(myUnits());
                if (peer != null) all.addAll(peer.myUnits());
                for (Combatant c : all) Arrays.fill(c.stages, 0);
                tell(class_2561.method_43471("gardabex.msg.todas_as_mudancas_de"), true); return true; }
            // Belly Drum costs half of max HP and then asks for +6 attack, which clamps to +6.
            case "bellydrum" -> { int cost = a.pokemon.getMaxHealth() / 2;
                if (a.pokemon.getCurrentHealth() <= cost) return false;
                a.pokemon.setCurrentHealth(a.pokemon.getCurrentHealth() - cost);
                return changeStage(a, MoveEffects.ATK, 6); }
            // Teleport kicks the user horizontally away from its nearest enemy, or toward -z with
            // none, and grants 12 invulnerable ticks.
            case "teleport" -> { List<Combatant> es = targetsOf(a);
                class_243 away = es.isEmpty() ? new class_243(0, 0, -1) :
                        a.entity.method_19538().method_1020(nearest(es, a).entity.method_19538()).method_18805(1, 0, 1);
                away = away.method_1027() < 1e-4 ? new class_243(0, 0, -1) : away.method_1029();
                a.kick(away.field_1352 * 1.5, 0.25, away.field_1350 * 1.5);
                a.iframesUntil = now + 12;
                class_243 p = a.entity.method_19538();
                world.method_14199(class_2398.field_11214, p.field_1352, p.field_1351 + 0.8, p.field_1350, 30, 0.4, 0.6, 0.4, 0.3);
                return true; }
            case "transform" -> { List<Combatant> es = targetsOf(a);
                if (es.isEmpty()) return false;
                // The player copies the current target; AI users copy their nearest enemy.
                Combatant tgt = (a == own && foe != null && es.contains(foe))
                        ? foe : nearest(es, a); // the player copies the current target; AI its nearest
                return transformInto(a, tgt); }
            default -> { return false; }
        }
    }

    /** Periodic field effects + weather residual for every combatant. */
    private void tickFields(long now) {
        // Damage and heals fire on the 40-tick pulse. Yawn is checked every tick.
        boolean pulse = now % 40 == 0; // residual damage pulse
        // expiry
        if (!weather.isEmpty() && now >= weatherUntil) { weather = ""; tell(class_2561.method_43471("gardabex.msg.o_clima_voltou_ao"), true); }
        // Terrain expires without a message, unlike weather.
        if (!terrain.isEmpty() && now >= terrainUntil) terrain = "";
        // ambient weather particles
        if (!weather.isEmpty() && now % 4 == 0) {
            class_243 p = own.entity.method_19538();
            class_2394 part = switch (weather) {
                case "rain" -> class_2398.field_11242;
                case "sand" -> class_2398.field_22247;
                case "sun" -> class_2398.field_28479;
                default -> class_2398.field_28013;
            };
            for (int i = 0; i < 4; i++)
                world.method_14199(part, p.field_1352 + (rng.nextDouble() - 0.5) * 16, p.field_1351 + 5,
                        p.field_1350 + (rng.nextDouble() - 0.5) * 16, 1, 0, 0, 0, 0);
        }
        for (Combatant c : myUnits()) {
            // Yawn turns into sleep on its due tick, or is cleared silently if inflict fails.
            if (c.yawnAt > 0 && now >= c.yawnAt) { c.yawnAt = 0; inflict(c, RtStatus.SLEEP, false, now); if (ended) return; }
            if (!pulse) continue;
            // The shared raid boss's weather, terrain, Aqua Ring and Leech Seed pulse in its DRIVER's session only.
            if (isRaidBoss(c) && !isDriver()) continue;
            int max = c.pokemon.getMaxHealth();
            // Sand/hail chip (type-immune exceptions).
            if (weather.equals("sand") || weather.equals("hail")) {
                boolean immune = false;
                for (ElementalType ty : c.types()) { String tn = ty.getName();
                    // Sand spares rock, ground and steel types; hail spares ice types. A weather
                    // faint skips the remaining heals.
                    if (weather.equals("sand") ? (tn.equals("rock") || tn.equals("ground") || tn.equals("steel")) : tn.equals("ice")) immune = true; }
                if (!immune && chip(c, max / 16)) { if (ended) return; continue; }
            }
            // Grassy terrain heals grounded mons.
            if (terrain.equals("grassyterrain") && c.entity.method_24828()) heal(c, 0.0625);
            // Aqua Ring / Ingrain.
            if (now < c.regenUntil) heal(c, 0.0625);
            // Leech Seed drains to the seeder.
            if (now < c.leechUntil && c.leechSeeder != null) {
                // Leech Seed drains at least one sixteenth of max HP and heals the seeder a
                // sixteenth of its own max if it is still in play.
                if (chip(c, Math.max(1, max / 16))) { if (ended) return; continue; }
                Combatant seeder = c.leechSeeder;
                if (!seeder.pokemon.isFainted() && seeder.entity != null) heal(seeder, 0.0625);
            }
        }
        tickHazards(now);
        if (ended) return;
        // Flight stamina is shown every 3 ticks as ten bar characters. Example: stamina 73 rounds
        // to 7 filled and 3 empty.
        if (own.flying && now % 3 == 0) {
            int full = (int) Math.round(own.stamina / 10.0);
            player.method_7353(class_2561.method_43469("gardabex.msg.flight",
                    "\u25ae".repeat(Math.max(0, full)), "\u25ae".repeat(Math.max(0, 10 - full))), true);
        } else if (prevFlying && !own.flying && own.stamina <= 0.5) {
            player.method_7353(class_2561.method_43471("gardabex.msg.sem_folego"), true);
        }
        prevFlying = own.flying;
    }

    /**
     * The heal is truncated to whole HP and capped at max. At 15 max HP a sixteenth heals 0, but
     * the particles still show.
     */
    private void heal(Combatant c, double frac) {
        int max = c.pokemon.getMaxHealth();
        c.pokemon.setCurrentHealth(Math.min(max, c.pokemon.getCurrentHealth() + (int)(max * frac)));
        class_243 p = c.entity.method_19538();
        world.method_14199(class_2398.field_11211, p.field_1352, p.field_1351 + c.entity.method_17682() * 0.6, p.field_1350, 12, 0.4, 0.4, 0.4, 0.02);
    }

    /**
     * Stages clamp to -6 to +6. Example: +5 plus 2 becomes +6; +6 plus 1 reports no change and
     * sends no message.
     */
    private boolean changeStage(Combatant c, int stat, int delta) {
        // Mist blocks stat drops.
        if (delta < 0 && c.mistUntil > world.method_8510()) return false;
        int old = c.stages[stat];
        int stage = class_3532.method_15340(old + delta, -6, 6);
        if (stage == old) return false;
        c.stages[stat] = stage;
        CobbleFx.simple(world, c, delta > 0 ? "boost" : "unboost", this::fxAt);
        // Own Pokemon boosting = good, anyone else boosting = bad.
        boolean good = (delta > 0) == (c == own);
        tell(class_2561.method_43469((good ? "gardabex.msg.stat_good" : "gardabex.msg.stat_bad")
                + (delta > 0 ? "_up" : "_down"), c.pokemon.getSpecies().getName(),
                class_2561.method_43471("gardabex.stat." + stat)), true);
        return true;
    }

    /** Apply a status if possible. */
    private boolean inflict(Combatant t, RtStatus st, boolean powder, long now) {
        // Safeguard is checked first, then the combatant's own immunity rules.
        if (now < t.safeguardUntil) return false; // Safeguard: no statuses
        if (!t.canInflict(st, powder, now)) return false;
        // The duration is rolled per status, and the status visual is due again 40 ticks later.
        t.setStatus(st, st.duration(rng), now);
        t.statusFxAt = now + 40;
        if (!CobbleFx.status(world, t, st, this::fxAt)) {
            class_243 p = t.entity.method_19538();
            world.method_14199(st.particle, p.field_1352, p.field_1351 + t.entity.method_17682() * 0.6, p.field_1350, 14, 0.4, 0.4, 0.4, 0.03);
        }
        tell(class_2561.method_43469(t == own ? "gardabex.msg.status_bad" : "gardabex.msg.status_good",
                t.pokemon.getSpecies().getName(),
                class_2561.method_43471("gardabex.status.verb." + st.name().toLowerCase())), true);
        return true;
    }

    /**
     * The parameter is the AI user itself. Rest below 35% HP, heals below 60%, and any self boost
     * while that stage is under +2. Field-type effects have a 20% chance, Protect 10%, and other
     * specials 40% below 70% HP, except Haze and Teleport.
     */
    private boolean wantsSelf(Combatant foe, MoveEffects.StatusEffect ef) {
        double hp = foe.pokemon.getCurrentHealth() / (double)Math.max(1, foe.pokemon.getMaxHealth());
        if (ef.rest) return hp < 0.35;
        if (ef.heal > 0) return hp < 0.6;
        for (int i = 0; i < 5; i++) if (ef.self[i] > 0 && foe.stages[i] < 2) return true;
        if (!ef.side.isEmpty() || !ef.selfVs.isEmpty() || !ef.hazard.isEmpty()
                || !ef.weather.isEmpty() || !ef.terrain.isEmpty() || !ef.pseudo.isEmpty()) return rng.nextDouble() < 0.2;
        if (ef.protect) return rng.nextDouble() < 0.1;
        if (!ef.special.isEmpty()) return !(ef.special.equals("haze") || ef.special.equals("teleport")) && hp < 0.7 && rng.nextDouble() < 0.4;
        return false;
    }

    /** Ongoing status: expiry, visuals, burn/poison damage-over-time. */
    private void tickStatus(Combatant c, long now) {
        // Expiry wins over everything else, and recovery is announced only for own.
        if (c.status == RtStatus.NONE) return;
        if (now >= c.statusEnd) { c.clearStatus(now); if (c == own) tell(class_2561.method_43469("gardabex.msg.se_recuperou", c.pokemon.getSpecies().getName()), true); return; }
        PokemonEntity e = c.entity;
        // Cobblemon's status clip, refreshed every 40 ticks; particles for statuses without one.
        if (CobbleFx.hasStatus(c.status)) {
            if (now >= c.statusFxAt) { c.statusFxAt = now + 40; CobbleFx.status(world, c, c.status, this::fxAt); }
        } else if (now % 8 == 0) {
            world.method_14199(c.status.particle, e.method_23317(), e.method_23318() + e.method_17682() + 0.3, e.method_23321(), 3, 0.25, 0.15, 0.25, 0.01);
        }
        // Burn and poison damage every 40 ticks. Example: 200 max HP loses 10 to burn and 12 to
        // poison. This path skips the dynamax shield, unlike chip.
        if ((c.status == RtStatus.BURN || c.status == RtStatus.POISON) && now >= c.nextDot) {
            c.nextDot = now + 40;
            // Every 2s: burn takes 1/20 of max HP, poison 1/16 (at least 1).
            int dmg = Math.max(1, c.pokemon.getMaxHealth() / (c.status == RtStatus.BURN ? 20 : 16));
            c.pokemon.setCurrentHealth(Math.max(0, c.pokemon.getCurrentHealth() - dmg));
            world.method_8421(e, (byte)2);
            if (c.pokemon.getCurrentHealth() <= 0) onFaint(c);
        }
    }

    /**
     * impactFx skips the particles while Cobblemon effects are active; blockFx always shows them.
     */
    public void impactFx(class_243 pos, MoveProfile mp) { if (!CobbleFx.ready()) Fx.impact(world, pos, mp); }
    public void blockFx(class_243 pos, MoveProfile mp) { Fx.impact(world, pos, mp); }

    /** Damage calculation for a single hit. {@code slot<0} = Struggle. */
    public void applyHit(Combatant a, Combatant t, int slot, MoveProfile mp) {
        // A shot still in flight or a queued swing does nothing when its user or its target has
        // fainted or been recalled since, so a foe faints once and a fainted user drains nothing.
        if (ended || !onField(t) || !onField(a)) return;
        // A hit whose attacker or target has left the field does nothing. A Pokemon being captured
        // cannot be hit. An invulnerable target takes nothing, and own is told it dodged.
        Pokemon ap = a.pokemon, tp = t.pokemon;
        Move mv = slot >= 0 ? a.move(slot) : null;
        MoveData.Template md = mv == null ? null : MoveData.of(mv.getName());
        long now = world.method_8510();
        if (capturing(t)) return;
        if (t.iframesUntil > now) {
            if (t == own) tell(class_2561.method_43471("gardabex.msg.esquivou"), true);
            return;
        }
        // Accuracy; OHKO moves only land on targets of equal or lower level.
        if (md != null) {
            boolean hit = true;
            // An OHKO move succeeds with 30 + level difference percent, and only against a target
            // at the same or lower level. Level 50 against 45 gives 35%.
            if (md.ohko) hit = rng.nextInt(100) < 30 + ap.getLevel() - tp.getLevel() && ap.getLevel() >= tp.getLevel();
            else if (md.acc > 0) hit = rng.nextInt(100) < md.acc;
            if (!hit) {
                if (a == own) tell(class_2561.method_43471("gardabex.msg.errou"), true);
                else if (t == own) tell(class_2561.method_43471("gardabex.msg.o_golpe_errou"), true);
                return;
            }
        }
        CobbleFx.impact(world, a, t, mp, this::fxAt);
        // Status moves stop here after their effects and deal no damage.
        if (mp.isStatus()) { applyFoeEffect(a, t, mp); return; }

        // Struggle counts as physical.
        boolean phys = mv == null || mv.getDamageCategory() == DamageCategories.INSTANCE.getPHYSICAL();
        double atk = (phys ? a.atk() : a.spa()) * a.mult(phys ? MoveEffects.ATK : MoveEffects.SPA);
        if (phys && a.status == RtStatus.BURN) atk *= 0.5;
        double def = Math.max(1, (phys ? t.def() : t.spd()) * t.mult(phys ? MoveEffects.DEF : MoveEffects.SPD));
        // Example: level 50, power 80, attack equal to defense gives (100/5 + 2) × 80 / 50 + 2 =
        // 37.2 before the other multipliers.
        double base = (2.0 * ap.getLevel() / 5.0 + 2.0) * mp.power * atk / def / 50.0 + 2.0;
        double stab = 1.0;
        if (mv != null) for (ElementalType ty : a.types()) if (ty == mv.getType()) { stab = 1.5; break; }
        List<String> defTypes = new ArrayList<>();
        for (ElementalType dt : t.types()) defTypes.add(dt.getName());
        // Struggle is neutral to every type.
        double eff = mv == null ? 1.0 : TypeChart.mult(mv.getType().getName(), defTypes);
        if (a == own && eff != 1.0)
            tell(eff == 0.0
                    ? class_2561.method_43469("gardabex.msg.no_effect", t.pokemon.getSpecies().getName())
                    : class_2561.method_43471(eff > 1.0 ? "gardabex.msg.super_effective" : "gardabex.msg.not_very_effective"), true);
        // Immunity is reported to own's player, and then nothing else happens.
        if (eff == 0.0) return;
        // Magnet Rise: ground moves miss.
        if (mv != null && mv.getType().getName().equals("ground") && t.levitateUntil > now) {
            if (a == own || t == own) tell(class_2561.method_43469("gardabex.msg.nao_afeta", tp.getSpecies().getName()), true);
            return;
        }
        // Reflect cuts physical and Light Screen special damage to 60%, on top of weather and
        // terrain.
        double fm = fieldMult(mv == null ? "normal" : mv.getType().getName())
                * (phys ? (t.reflectUntil > now ? 0.6 : 1.0) : (t.lightUntil > now ? 0.6 : 1.0));

        int hits = 1;
        if (md != null && md.mhMax > 1) {
            // Two-to-five hitters land 2 or 3 times at 35% each and 4 or 5 times at 15% each.
            // Other ranges are uniform.
            if (md.mhMin == 2 && md.mhMax == 5) {
                double r = rng.nextDouble();
                hits = r < 0.35 ? 2 : r < 0.7 ? 3 : r < 0.85 ? 4 : 5;
            } else {
                hits = md.mhMin + rng.nextInt(md.mhMax - md.mhMin + 1);
            }
        }
        // The crit ratio with a 2-point focus bonus picks the chance: 1/24, 1/8, 1/2, then
        // certain. Ratio 1 with Focus Energy is 3, a 50% chance.
        int cr = (md == null ? 1 : md.critRatio) + (a.critUntil > now ? 2 : 0);
        double critChance = cr <= 1 ? 1.0 / 24 : cr == 2 ? 0.125 : cr == 3 ? 0.5 : 1.0;
        // Lucky Chant on the target blocks even guaranteed crits.
        boolean crit = (md != null && md.willCrit || rng.nextDouble() < critChance) && t.luckyUntil <= now;
        int dmg;
        // OHKO deals the target's current HP. Level damage equals the attacker's level, and fixed
        // damage is a set amount; these three skip the multipliers and the hit count.
        if (md != null && md.ohko) dmg = tp.getCurrentHealth();
        else if (md != null && md.levelDamage) dmg = Math.max(1, ap.getLevel());
        else if (md != null && md.fixedDamage > 0) dmg = md.fixedDamage;
        else {
            dmg = 0;
            // Each hit is rolled on its own with a random factor of 0.85 to 1.0 and is at least 1.
            for (int h = 0; h < hits; h++)
                dmg += (int) Math.max(1.0,
                        Cfg.damageScale * base * fm * stab * eff * (crit ? 1.5 : 1.0) * (0.85 + rng.nextDouble() * 0.15));
        }
        if (crit && (a == own || t == own)) tell(class_2561.method_43471("gardabex.msg.golpe_critico"), true);
        else if (hits > 1 && (a == own || t == own)) tell(class_2561.method_43469("gardabex.msg.acertou_vezes", hits), true);
        // The dynamax boost applies only to real moves from a dynamaxed attacker.
        if (a.dmaxUntil > now && mv != null) dmg = Math.max(1, (int)(dmg * DMAX_DAMAGE));
        // The raid shield divides the damage by 1.5, to at least 1.
        if (t.shield) dmg = Math.max(1, (int)(dmg / 1.5));

        // Substitute takes the whole hit.
        if (t.subHp > 0 && mv != null) {
            t.subHp -= dmg;
            world.method_8421(t.entity, (byte)2);
            if (t.subHp <= 0) {
                t.subHp = 0;
                tell(class_2561.method_43469("gardabex.msg.o_substituto_de_quebrou", tp.getSpecies().getName()), true);
            }
            return;
        }
        dmg = absorbShield(t, dmg);
        // A raid boss hit goes to the shared bar. If the raid rejects it, or the target is not the
        // boss, HP drops locally and Endure keeps the target at 1.
        if (!isRaidBoss(t) || !raidHit(t, dmg)) {
            int after = tp.getCurrentHealth() - dmg;
            if (after <= 0 && t.endureUntil > now) after = 1; // Endure
            tp.setCurrentHealth(Math.max(0, after));
        }
        world.method_8421(t.entity, (byte)2);
        // Knockback is horizontal, away from the attacker, with a small upward push.
        class_243 kb = t.entity.method_19538().method_1020(a.entity.method_19538()).method_18805(1, 0, 1)
                .method_1029().method_1021(0.45);
        t.kick(kb.field_1352 * 0.7, 0.28, kb.field_1350 * 0.7);
        if (tp.getCurrentHealth() <= 0) { onFaint(t); return; }

        // Struggle recoil: a quarter of max HP.
        if (mv == null) {
            ap.setCurrentHealth(Math.max(0, ap.getCurrentHealth() - Math.max(1, ap.getMaxHealth() / 4)));
            world.method_8421(a.entity, (byte)2);
            if (ap.getCurrentHealth() <= 0) { onFaint(a); return; }
        }
        if (md != null) {
            // Drain heals a share of the damage dealt, at least 1, capped at max HP.
            if (md.drain > 0) ap.setCurrentHealth(Math.min(ap.getMaxHealth(),
                    ap.getCurrentHealth() + Math.max(1, (int)(dmg * md.drain))));
            if (md.recoil > 0) {
                ap.setCurrentHealth(Math.max(0, ap.getCurrentHealth() - Math.max(1, (int)(dmg * md.recoil))));
                world.method_8421(a.entity, (byte)2);
                if (ap.getCurrentHealth() <= 0) { onFaint(a); return; }
            }
            for (int i = 0; i < 5; i++) if (md.selfBoosts[i] != 0) changeStage(a, i, md.selfBoosts[i]);
            // Self-destructing moves faint the user after their damage.
            if (md.selfdestruct) { ap.setCurrentHealth(0); onFaint(a); return; }
        }
        // Fire moves thaw the target.
        if (mv != null && t.status == RtStatus.FREEZE && mv.getType().getName().equals("fire")) t.clearStatus(now);
        // Each secondary effect rolls its own chance. Applying one can trigger faint handling
        // through stat messages, but not damage.
        if (mp.secondary != null)
            for (MoveData.Sec sec : mp.secondary.effects()) {
                if (rng.nextDouble() >= sec.chance()) continue;
                if (sec.hasStatus()) inflict(t, sec.status(), false, now);
                if (!sec.vs().isEmpty()) applyFoeVolatile(a, t, sec.vs(), now);
                for (int i = 0; i < 5; i++) {
                    if (sec.foe()[i] != 0) changeStage(t, i, sec.foe()[i]);
                    if (sec.self()[i] != 0) changeStage(a, i, sec.self()[i]);
                }
            }
    }

    /** Runs {@code r} after {@code ticks}, unless the battle has ended by then. */
    private void fxAt(int ticks, Runnable r) {
        // The ended check happens when the callback runs, so effects queued before a battle ends
        // are dropped.
        fxQueue.add(new Delayed(world.method_8510() + ticks, () -> {
            if (!ended) r.run();
        }));
    }

    /** Kick both Pokemon apart toward the arena's start gap, along their center
     *  line. */
    private void separate() {
        // Example: centres 2 apart gives each side (10 - 2) / 2 = 4 and a kick of min(1.2, 4/3.5)
        // ≈ 1.14. Already 12 apart still kicks with the minimum share of 2 (≈ 0.57).
        class_243 d = foe.entity.method_19538().method_1020(own.entity.method_19538());
        double dist = d.method_37267();
        double nx, nz;
        if (dist < 0.05) {
            double a = rng.nextDouble() * Math.PI * 2; // perfectly stacked: any axis
            nx = Math.cos(a); nz = Math.sin(a);
        } else { nx = d.field_1352 / dist; nz = d.field_1350 / dist; }
        // Clamp each side's kick so nobody gets launched too far.
        double each = class_3532.method_15350((START_GAP - dist) / 2, 2, 5);
        double k = Math.min(1.2, each / 3.5);
        own.kick(-nx * k, 0.12, -nz * k);
        foe.kick(nx * k, 0.12, nz * k);
    }

    /** Own-Pokemon dodge: a quick sidestep with brief damage immunity. */
    public void dodge() {
        // Refused when own cannot act; a dodge on cooldown shows the seconds left.
        if (ended) return;
        long now = world.method_8510();
        if (!own.canAct(now)) return;
        if (now < dodgeReadyAt) {
            player.method_7353(class_2561.method_43469("gardabex.msg.dodge_cd", String.format("%.1f", (dodgeReadyAt - now) / 20f)), true);
            return;
        }
        // Dodge toward the input direction; default backward.
        double f = inF, s = inS;
        // No input (both axes under 0.1) means a backward dodge, so the direction is never
        // zero-length.
        if (Math.abs(f) < 0.1 && Math.abs(s) < 0.1) { f = -1; s = 0; }
        double yaw = Math.toRadians(camYaw);
        double mx = f * -Math.sin(yaw) + s * Math.cos(yaw);
        double mz = f * Math.cos(yaw) + s * Math.sin(yaw);
        double len = Math.sqrt(mx * mx + mz * mz); mx /= len; mz /= len;

        // Dodge sets a sideways kick, 8 invulnerable ticks and the 30-tick cooldown together.
        own.kick(mx * DODGE_POWER, 0.1, mz * DODGE_POWER);
        own.iframesUntil = now + DODGE_IFRAMES;
        dodgeReadyAt = now + DODGE_CD;
        class_243 p = own.entity.method_19538();
        world.method_14199(class_2398.field_11203, p.field_1352, p.field_1351 + 0.2, p.field_1350, 10, 0.3, 0.1, 0.3, 0.02);
        world.method_8396(null, own.entity.method_24515(), class_3417.field_14706, class_3419.field_15254, 0.5f, 1.4f);
    }

    /**
     * Also re-applied every tick to own and ally by tickPrimal until it sticks.
     */
    private void lock(PokemonEntity e) {
        // Drop any in-flight path, then disable the AI.
        e.method_5942().method_6340();
        e.method_5977(true);
        // Unowned fighters must not despawn mid-fight: swap in a never-despawn
        // despawner and remember the original.
        if (Cfg.keepFoeAlive && e.getPokemon().getOwnerUUID() == null
                && e.getDespawner() != NEVER_DESPAWN) {
            savedDespawners.put(e, e.getDespawner());
            e.setDespawner(NEVER_DESPAWN);
        }
    }
    private void unlock(PokemonEntity e) {
        // The saved despawner is always removed from the map.
        if (e == null) return;
        Despawner<PokemonEntity> d = savedDespawners.remove(e);
        // Outside raids the original despawner goes back on release.
        if (d != null && mode != Mode.RAID) e.setDespawner(d);
        // Dead entities get only the despawner handling; live ones have their flags, move sync and
        // flying state reset.
        if (e.method_5805()) {
            e.method_5875(false);
            e.method_5977(false);
            MoveSync.forget(e);
            try { e.setBehaviourFlag(PokemonBehaviourFlag.FLYING, false); }
            catch (Throwable ignored) {}
        }
    }

    /** Battle isn't over until every fielded Pokemon is down. */
    private void onFaint(Combatant c) {
        // Faints route to whichever session owns the Pokemon. Only the owning side decides
        // replacements or the end of the battle.
        long now = world.method_8510();
        // Raid: another player's fallen mon is handled by its owner's session.
        if (mode == Mode.RAID && group != null && c != own && c != ally && !isRaidBoss(c)) {
            ArenaSession o = group.ownerOf(c);
            if (o != null && o != this) { o.onFaint(c); return; }
        }
        if (c == own) {
            // A living ally becomes own at once, the swap delay is cleared, and the empty ally
            // spot is refilled.
            if (ally != null && !ally.pokemon.isFainted() && ally.entity != null && !ally.entity.method_31481()) {
                own = ally; ally = null; swapReadyAt = now;
                tell(class_2561.method_43469("gardabex.msg.assumiu_o_comando", own.pokemon.getSpecies().getName()), true);
                refillAlly();
                return;
            }
            // Bring in the next healthy party member.
            for (Pokemon p : party)
                if (!p.isFainted() && p != c.pokemon) { switchTo(p, now); swapReadyAt = now; return; }
            allFainted = true;
            end(false, class_2561.method_43471("gardabex.msg.todos_os_seus_pokemon"));
            return;
        }
        if (c == ally) {
            ally = null;
            refillAlly();
            return;
        }
        // PvP: the peer's Pokemon faint through the peer's own session.
        if (peer != null) {
            if (c == peer.own || c == peer.ally) peer.onFaint(c);
            return;
        }
        // Raid boss: only down once the raid bar is empty.
        if (isRaidBoss(c)) {
            // The boss falls only when the bar is empty. Until then its shown HP is re-synced from
            // the bar, which undoes the local faint.
            reconcileBoss(c);
            if (RaidBridge.cur(raid) > 0f) { syncBossHp(c); return; }
            raidDown = true; foes.remove(c);
            CobbleFx.faint(world, c.entity);
            tell(class_2561.method_43471("gardabex.msg.raid_chefe_caiu"), true);
            return;
        }
        // A beaten PvE foe is recorded for rewards and animated out. The next trainer Pokemon
        // comes in, or an empty reserve means victory.
        defeated.add(c.pokemon);
        foes.remove(c);
        faintFoe(c);
        if (foes.isEmpty() && !sendNextFoe()) end(true, class_2561.method_43471("gardabex.msg.voce_venceu"));
        else retarget();
    }

    // ---- Items ----------------------------------------------------------------

    /** true = a Cobblemon item with a battle effect, or a ball. */
    private static boolean isUsable(class_1799 st) {
        // Only items in the cobblemon namespace count: those with a battle effect, or balls.
        if (st.method_7960()) return false;
        class_2960 id = class_7923.field_41178.method_10221(st.method_7909());
        if (!"cobblemon".equals(id.method_12836())) return false;
        return ItemEffects.of(id.method_12832()) != null || isBall(st);
    }

    /** Sends the client the usable items in the main inventory, with counts. */
    public void sendBag() {
        // Insertion order keeps the client's list in inventory order. Stacks of the same item are
        // summed, and the first stack's name is used.
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, String> names = new HashMap<>();
        class_1661 inv = player.method_31548();
        for (int i = 0; i < Math.min(36, inv.method_5439()); i++) {
            class_1799 st = inv.method_5438(i);
            if (!isUsable(st)) continue;
            String path = class_7923.field_41178.method_10221(st.method_7909()).method_12832();
            counts.merge(path, st.method_7947(), Integer::sum);
            names.putIfAbsent(path, st.method_7964().getString());
        }
        List<String> ids = new ArrayList<>(counts.keySet()), nm = new ArrayList<>();
        List<Integer> ct = new ArrayList<>();
        for (String id : ids) { nm.add(names.get(id)); ct.add(counts.get(id)); }
        ServerPlayNetworking.send(player, new Net.BagList(ids, nm, ct));
    }

    /** Use a battle item from the inventory on own Pokemon; ids without an effect are thrown as balls. */
    public void useItem(String id) {
        // Ids without an item effect are passed on to throwBall, so the same packet also throws
        // balls.
        if (ended) return;
        long now = world.method_8510();
        ItemEffects.Effect ef = ItemEffects.of(id);
        if (ef == null) { throwBall(id); return; }
        // Sleep and freeze stop the Pokemon acting, but not the items that cure them.
        if (!own.canAct(now) && !curesOwnStatus(ef)) return;
        if (now < itemReadyAt) {
            player.method_7353(class_2561.method_43469("gardabex.msg.item_cd",
                    String.format("%.1f", (itemReadyAt - now) / 20f)), true);
            return;
        }
        class_1661 inv = player.method_31548();
        int found = -1;
        for (int i = 0; i < Math.min(36, inv.method_5439()) && found < 0; i++) {
            class_1799 st = inv.method_5438(i);
            if (isUsable(st) && class_7923.field_41178.method_10221(st.method_7909()).method_12832().equals(id))
                found = i;
        }
        // Stale client entry: just re-send the bag.
        if (found < 0) { sendBag(); return; }
        // The item is used up and the cooldown starts only when applyItem reports an effect.
        if (!applyItem(ef, now)) {
            player.method_7353(class_2561.method_43471("gardabex.msg.nao_teria_efeito_agora"), true);
            return;
        }
        if (!player.method_7337()) inv.method_5438(found).method_7934(1);
        itemReadyAt = now + ITEM_CD;
        world.method_8396(null, own.entity.method_24515(), class_3417.field_14709, class_3419.field_15254, 0.5f, 1.6f);
        sendBag(); // refresh quantities in the arena HUD
    }

    private boolean curesOwnStatus(ItemEffects.Effect ef) {
        // True only while own has a status and the item cures all statuses or exactly that one.
        return own.status != RtStatus.NONE && (ef.cureAll || ef.cure == own.status);
    }

    private boolean applyItem(ItemEffects.Effect ef, long now) {
        Pokemon p = own.pokemon;
        boolean any = false;
        // Revive: brings back the first fainted party member.
        if (ef.revive > 0) {
            Pokemon dead = null;
            for (Pokemon q : party) if (q.isFainted()) { dead = q; break; }
            if (dead == null) return false;
            dead.setCurrentHealth(Math.max(1, (int)(dead.getMaxHealth() * ef.revive)));
            dead.setFaintedTimer(-1);
            player.method_7353(class_2561.method_43469("gardabex.msg.foi_revivido", dead.getSpecies().getName()), true);
            return true;
        }
        int max = p.getMaxHealth(), cur = p.getCurrentHealth();
        // Heal.
        if ((ef.healHp > 0 || ef.healFrac > 0) && cur < max) {
            // A fractional heal rounds up: 0.5 of 75 max HP gives 38. The message reports HP
            // actually restored after the cap.
            int add = ef.healFrac > 0 ? (int)Math.ceil(max * ef.healFrac) : ef.healHp;
            p.setCurrentHealth(Math.min(max, cur + add));
            class_243 pos = own.entity.method_19538();
            world.method_14199(class_2398.field_11211, pos.field_1352, pos.field_1351 + own.entity.method_17682() * 0.6,
                    pos.field_1350, 12, 0.4, 0.4, 0.4, 0.02);
            player.method_7353(class_2561.method_43469("gardabex.msg.recuperou_hp", p.getSpecies().getName(), (Math.min(max, cur + add) - cur)), true);
            any = true;
        }
        // Cure status.
        if (curesOwnStatus(ef)) {
            own.clearStatus(now); any = true;
            player.method_7353(class_2561.method_43469("gardabex.msg.se_curou", p.getSpecies().getName()), true);
        }
        // PP.
        if (ef.pp != 0) any |= restorePp(ef);
        // Stat boost.
        if (ef.stat >= 0) any |= changeStage(own, ef.stat, ef.stage);
        return any;
    }

    /** PP restore: tops up the most-depleted move, or every move for all-move items. */
    private boolean restorePp(ItemEffects.Effect ef) {
        // A negative pp value means restore fully. Single-move items pick the move missing the
        // most PP; ties keep the earlier slot.
        boolean any = false;
        Move best = null; int bestMissing = 0;
        for (int i = 0; i < 4; i++) {
            Move m = own.move(i);
            if (m == null) continue;
            int missing = m.getMaxPp() - m.getCurrentPp();
            if (missing <= 0) continue;
            // All-move items top up every depleted move, and the best-move pick is not used.
            if (ef.ppAll) { m.setCurrentPp(Math.min(m.getMaxPp(),
                    m.getCurrentPp() + (ef.pp < 0 ? m.getMaxPp() : ef.pp))); m.update(); any = true; }
            else if (missing > bestMissing) { best = m; bestMissing = missing; }
        }
        if (best != null) { best.setCurrentPp(Math.min(best.getMaxPp(),
                best.getCurrentPp() + (ef.pp < 0 ? best.getMaxPp() : ef.pp))); best.update(); any = true; }
        if (any) player.method_7353(class_2561.method_43471("gardabex.msg.pp_restaurado"), true);
        return any;
    }

    private void sendHud(long now) {
        // Each move slot reports its name, the cooldown left, the full cooldown (at least 1),
        // current PP and max PP.
        List<String> mv = new ArrayList<>();
        List<Integer> cl = new ArrayList<>(), cm = new ArrayList<>(), pp = new ArrayList<>(), pm = new ArrayList<>();
        for (int s = 0; s < 4; s++) {
            Move m = own.move(s);
            mv.add(m == null ? "-" : m.getDisplayName().getString());
            cl.add(m == null ? 0 : own.cdLeft(s, now)); cm.add(Math.max(1, own.cdMax[s]));
            pp.add(own.pp(s)); pm.add(own.ppMax(s));
        }
        List<String> pn = new ArrayList<>(); List<Integer> ph = new ArrayList<>();
        for (Pokemon p : party) {
            pn.add(p.getSpecies().getName());
            // Party HP is sent as a whole percentage, with max HP at least 1.
            ph.add(100 * p.getCurrentHealth() / Math.max(1, p.getMaxHealth()));
        }
        // Foe direction relative to the camera (bearing and pitch offsets).
        class_243 eye = camPos();
        class_243 to = foe.entity.method_19538().method_1031(0, foe.entity.method_17682() * 0.5, 0).method_1020(eye);
        // Bearing is the foe's yaw from the camera minus the camera yaw, wrapped; pitch is the
        // foe's elevation offset from the camera pitch.
        float bearing = class_3532.method_15393((float)Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350)) - camYaw);
        float pitch = (float)-Math.toDegrees(Math.atan2(to.field_1351, to.method_37267())) - camPitch;
        // Other units beyond the current foe: own ally first, then every
        // other live enemy. "A\tName\tHp\tHpMax" / "F\tName\tHp\tHpMax".
        boolean onTarget = locked || rayHitsFoe();
        List<String> others = new ArrayList<>(3);
        // Extra units: a living ally first, then every other live enemy besides the current
        // target.
        if (ally != null && ally.entity != null && !ally.pokemon.isFainted())
            others.add(unitLine("A", ally));
        for (Combatant c : enemies())
            if (c != foe) others.add(unitLine("F", c));
        ServerPlayNetworking.send(player, new Net.Hud(true,
                own.pokemon.getSpecies().getName(), own.pokemon.getCurrentHealth(), own.pokemon.getMaxHealth(),
                foe.pokemon.getSpecies().getName(), foe.pokemon.getCurrentHealth(), foe.pokemon.getMaxHealth(),
                mv, cl, cm, pp, pm, pn, ph, party.indexOf(own.pokemon),
                (int)Math.max(0, swapReadyAt - now), (int)Math.max(0, itemReadyAt - now),
                own.status.ordinal(), (int)Math.max(0, own.statusEnd - now),
                foe.status.ordinal(), bearing, pitch, locked, onTarget,
                (int)foe.entity.method_5739(own.entity), own.entity.method_5628(), others,
                foe.entity.method_5628()));
    }

    /** HUD line for one combatant: {@code "TAG\tName\tHp\tHpMax"}. */
    private static String unitLine(String side, Combatant c) {
        // Tab-separated: side tag, species name, current HP, max HP.
        return side + "\t" + c.pokemon.getSpecies().getName() + "\t"
                + c.pokemon.getCurrentHealth() + "\t" + c.pokemon.getMaxHealth();
    }

    private class_2561 rewards() {
        List<Pokemon> winners = new ArrayList<>();
        // Winners are all Pokemon that took the field in this fight and have not fainted.
        for (Pokemon p : ownCache.keySet())
            if (!p.isFainted()) winners.add(p);
        // No rewards here for raids.
        if (mode == Mode.RAID || winners.isEmpty() || defeated.isEmpty()) return class_2561.method_43473();
        // Trainer battles pay only when the trainer claim succeeds.
        if (mode == Mode.TRAINER && !ArenaManager.claimTrainer(
                player.method_5667(), trainerName, world.method_8510()))
            return class_2561.method_43471("gardabex.msg.trainer_no_xp");
        double mult = mode == Mode.TRAINER ? 1.5 : 1.0;
        int total = 0;
        for (Pokemon d : defeated) {
            Species species = d.getSpecies();
            // Experience per defeated foe is split across winners. Example: yield 64, level 20,
            // two winners, trainer bonus 1.5 gives 1.5 × 64 × 20 / 10 = 192 each, at least 1.
            int xp = Math.max(1, (int)(mult * species.getBaseExperienceYield() * d.getLevel() / (5.0 * winners.size())));
            total += xp;
            for (Pokemon p : winners) {
                p.addExperienceWithPlayer(player, new SidemodExperienceSource("gardabex"), xp);
                // Every winner gets the defeated species' full EV yield, without splitting.
                for (Map.Entry<Stat, Integer> e : species.getEvYield().entrySet())
                    if (e.getValue() > 0) p.getEvs().add(e.getKey(), e.getValue(), new SidemodEvSource("gardabex", p));
            }
        }
        return class_2561.method_43469(winners.size() > 1 ? "gardabex.msg.xp_each" : "gardabex.msg.xp", total);
    }

    /** Battle end: rewards, revert transformations, release or remove foes, restore the player. */
    public void end(boolean won, class_2561 msg) {
        // The ended flag is set before anything else, so calls made during the ending, such as the
        // peer calling back, return at once.
        if (ended) return;
        ended = true;
        unlock(own.entity);
        if (ally != null) unlock(ally.entity);
        // Rewards are added only to PvE wins.
        if (won && peer == null) msg = msg.method_27661().method_10852(rewards());
        revertMega();
        // Transformations end with the fight.
        for (Combatant c : new ArrayList<>(ownCache.values())) endTransform(c);
        endTransform(own);
        endTransform(ally);
        for (Combatant f : foes) endTransform(f);
        endDynamax(false);
        revertPrimals();
        // Leaving the raid group first means that the group's session list is checked afterwards
        // to decide whether this was the last player.
        if (mode == Mode.RAID && group != null)
            ArenaManager.leaveRaidGroup(this, raid);
        // Trainer/PvP foes are removed; wild and raid foes are released
        // (a raid foe only by the last player to leave).
        boolean lastInRaid = mode != Mode.RAID || group == null || group.sessions.isEmpty();
        if (peer == null)
            for (Combatant f : new ArrayList<>(foes)) {
                PokemonEntity fe = f.entity;
                // Dead foes are skipped, and in a raid only the last player releases the boss.
                if (fe == null || !fe.method_5805() || (mode == Mode.RAID && !lastInRaid)) continue;
                // Trainer foes are removed 10 ticks later. Wild and raid foes are released, and a
                // raid boss's AI stays off if the raid asked for it.
                if (mode != Mode.WILD && mode != Mode.RAID) {
                    ArenaManager.later(player.method_5682(), 10, () -> { if (fe.method_5805()) fe.method_31472(); });
                } else {
                    unlock(fe);
                    if (mode == Mode.RAID && raidNoAi) fe.method_5977(true);
                }
            }
        // A raid still running is told this player left, with a flag that is false on a wipeout.
        if (mode == Mode.RAID && raid != null && !RaidBridge.finished(raid))
            RaidBridge.leave(raid, player, !allFainted);
        // Report the outcome to the linked RCT mob.
        if (rctMob != null)
            RctBridge.finish(player, rctMob, won ? RctBridge.Result.WON
                    : (allFainted ? RctBridge.Result.LOST : RctBridge.Result.ABORTED));
        player.method_5684(false);
        player.method_7353(msg, true);
        ServerPlayNetworking.send(player, Net.Hud.inactive());
        // The session is deregistered after the player is restored and the HUD is hidden.
        ArenaManager.remove(player.method_5667());
        // PvP: the peer gets the opposite result.
        if (peer != null && !peer.ended)
            peer.end(!won, class_2561.method_43471(won ? "gardabex.msg.you_lost" : "gardabex.msg.you_won_pvp"));
    }

    /**
     * A scheduled callback and the tick it is due, used by both the melee and animation queues.
     */
    private record Delayed(long at, Runnable r) {}
}
