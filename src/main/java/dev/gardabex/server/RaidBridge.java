/*
 * Connects to the Cobblemon Raid Dens mod through reflection, so the rest of the server can query
 * and drive its raids without compiling against it. init runs once. It loads the mod's classes and
 * the live ACTIVE_RAIDS map, and each entity-based query calls it first and returns a neutral
 * value if it failed. Raid objects travel as plain Object, and their methods are invoked by name
 * and argument count through a cache. Most wrappers swallow failures and return a fallback, while
 * join, damage, runTrigger and leave log through warn. join hands the raid to RaidScripts.install,
 * and damage and runTrigger set RaidScripts.acting for the length of their call.
 */
package dev.gardabex.server;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RaidBridge {
    private RaidBridge() {
    }

    public static final String MOD_ID = "cobblemonraiddens";

    private final static Logger LOG = LoggerFactory.getLogger("gardabex");
    /**
     * tried makes init one-shot: after a failed attempt ready stays false for good and nothing is
     * retried.
     */
    private static boolean tried;
    private static boolean ready;
    /**
     * Shared by every caller, so only the first failure in the class is logged and later ones are
     * silent.
     */
    private static boolean warned;

    private static Class<?> accessor;
    private static Class<?> instance;
    private static Class<?> helper;
    private static Class<?> state;
    /**
     * utils and joinHelper are loaded apart from the required classes, so their absence leaves
     * ready true; callers must check them for null.
     */
    private static Class<?> utils;
    private static Class<?> joinHelper;
    /**
     * Live map read from RaidHelper.ACTIVE_RAIDS, looked up by the id that crd_getRaidId returns.
     */
    private static Map<?, ?> active;
    /**
     * Keys look like "pkg.RaidInstance#getPlayers/0"; they hold the class that was searched, not
     * the class that declared the method.
     */
    private static final Map<String, Method> CACHE = new HashMap<>();

    public static boolean modLoaded() {
        return FabricLoader.getInstance().isModLoaded(MOD_ID);
    }

    public static boolean ready() {
        return init();
    }

    /**
     * tried is set before the mod check, so a server without the mod also gets a permanent false
     * without loading any class.
     */
    private static synchronized boolean init() {
        if (tried) return ready;
        tried = true;
        if (!modLoaded()) return false;
        try {
            accessor = Class.forName("com.necro.raid.dens.common.util.IRaidAccessor");
            instance = Class.forName("com.necro.raid.dens.common.raids.RaidInstance");
            helper = Class.forName("com.necro.raid.dens.common.raids.helpers.RaidHelper");
            state = Class.forName("com.necro.raid.dens.common.raids.RaidState");
            // A static field, read with a null target.
            active = (Map<?, ?>) helper.getField("ACTIVE_RAIDS").get(null);
            ready = true;
        } catch (Throwable t) {
            warn("n\u00e3o consegui ligar com o Cobblemon Raid Dens (vers\u00e3o diferente da 0.13.x?)", t);
        }
        // Attempted even when the required lookup failed; any error is ignored.
        try { utils = Class.forName("com.necro.raid.dens.common.util.RaidUtils"); } catch (Throwable ignored) {
        }
        try { joinHelper = Class.forName("com.necro.raid.dens.common.raids.helpers.RaidJoinHelper"); } catch (Throwable ignored) {
        }
        return ready;
    }

    private static void warn(String msg, Throwable t) {
        if (warned) return;
        warned = true;
        LOG.warn("[gardabex] " + msg, t);
    }

    /**
     * Walks from c up its superclasses and takes the first declared method whose name and
     * parameter count match. Parameter types are never compared, so with overloads of equal count
     * the first one listed wins. Private methods qualify, which is why setAccessible is applied
     * before caching.
     */
    private static Method find(Class<?> c, String name, int argc) throws NoSuchMethodException {
        String key = c.getName() + "#" + name + "/" + argc;
        Method m = CACHE.get(key);
        if (m != null) return m;
        for (Class<?> k = c; k != null && m == null; k = k.getSuperclass()) {
            for (Method x : k.getDeclaredMethods()) {
                if (x.getName().equals(name) && x.getParameterCount() == argc) {
                    m = x;
                    break;
                }
            }
        }
        if (m == null) throw new NoSuchMethodException(key);
        m.setAccessible(true);
        CACHE.put(key, m);
        return m;
    }

    /**
     * Looks the method up on the target's runtime class. It unwraps InvocationTargetException so
     * callers see the raid's own Exception, while an Error stays wrapped. A null target throws
     * from getClass, and the callers' Throwable handlers turn that into their fallback.
     */
    private static Object call(Object target, String name, Object... args) throws Exception {
        try {
            return find(target.getClass(), name, args.length).invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            throw c instanceof Exception ex ? ex : e;
        }
    }

    /**
     * Entities that don't implement the mod's accessor interface are never bosses.
     */
    public static boolean isBoss(PokemonEntity e) {
        if (e == null || !init() || !accessor.isInstance(e)) return false;
        try {
            return (boolean) find(accessor, "crd_isRaidBoss", 0).invoke(e);
        } catch (Throwable t) {
            return false;
        }
    }

    public static Object raidOf(PokemonEntity e) {
        if (e == null || !init() || !accessor.isInstance(e)) return null;
        try {
            Object id = find(accessor, "crd_getRaidId", 0).invoke(e);
            // A null result means the id is not, or no longer, in the active map.
            return id == null ? null : active.get(id);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String bossState(PokemonEntity e) {
        if (e == null || !init() || !accessor.isInstance(e)) return "";
        try {
            Object s = find(accessor, "crd_getRaidState", 0).invoke(e);
            // Gives the enum constant's name, for example "SUCCESS"; any non-enum value gives "".
            return s instanceof Enum<?> en ? en.name() : "";
        } catch (Throwable t) {
            return "";
        }
    }

    public static String stateName(Object raid) {
        try {
            Object s = call(raid, "getRaidState");
            return s instanceof Enum<?> en ? en.name() : "";
        } catch (Throwable t) {
            return "";
        }
    }

    public static boolean finished(Object raid) {
        try {
            return (boolean) call(raid, "isFinished");
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean succeeded(Object raid) {
        return "SUCCESS".equals(stateName(raid));
    }

    public static boolean hasFailed(Object raid, class_3222 p) {
        try {
            return (boolean) call(raid, "hasFailed", p);
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isIn(Object raid, class_3222 p) {
        try {
            return (boolean) call(raid, "isPlayerIn", p);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * On failure cur gives 0f and max gives 1f, so a fraction computed as cur/max comes out as 0
     * rather than a division by zero.
     */
    public static float cur(Object raid) {
        try {
            return ((Number) call(raid, "getCurrentHealth")).floatValue();
        } catch (Throwable t) {
            return 0f;
        }
    }

    public static float max(Object raid) {
        try {
            return ((Number) call(raid, "getMaxHealth")).floatValue();
        } catch (Throwable t) {
            return 1f;
        }
    }

    private static Object bossData(Object raid) {
        try {
            return call(raid, "getRaidBoss");
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * A null target returns the fallback without any reflective call.
     */
    private static int intOf(Object target, String getter, int fallback) {
        try {
            return target == null ? fallback : ((Number) call(target, getter)).intValue();
        } catch (Throwable t) {
            return fallback;
        }
    }

    /**
     * Returns a translation key naming why the player may not join, or null to allow. A null raid,
     * or a boss whose state is SUCCESS or FAILED, gives has_fainted. So does a finished raid, or
     * one this player has failed. With maxPlayers 4 and 4 players listed, an outsider gets
     * lobby_is_full, but a player already in continues. Last, a player in the raid dimension who
     * is not participating gets not_participating.
     */
    public static String denyReason(Object raid, PokemonEntity boss, class_3222 player) {
        String bs = bossState(boss);
        // bossState returns "" for a null boss or when the bridge is not ready, so such a boss
        // does not block joining by itself.
        if (raid != null && !"SUCCESS".equals(bs) && !"FAILED".equals(bs)) {
            if (finished(raid)) return "message.cobblemonraiddens.raid.has_fainted";
            if (hasFailed(raid, player)) return "message.cobblemonraiddens.raid.has_fainted";
            try {
                Object data = bossData(raid);
                // -1 means no limit; it is also what a missing boss data object or getter yields.
                int maxPlayers = intOf(data, "getMaxPlayers", -1);
                @SuppressWarnings("unchecked")
                List<Object> players = (List<Object>) call(raid, "getPlayers");
                if (maxPlayers != -1 && players.size() >= maxPlayers && !isIn(raid, player)) {
                    return "message.cobblemonraiddens.raid.lobby_is_full";
                }
                // Without the optional helper classes, the dimension check is skipped and the
                // player is allowed.
                if (utils == null || joinHelper == null) return null;
                boolean inDim = (boolean) find(utils, "isRaidDimension", 1)
                        .invoke(null, player.method_37908());
                boolean part = (boolean) find(joinHelper, "isParticipating", 2)
                        .invoke(null, player, false);
                if (inDim && !part) return "message.cobblemonraiddens.raid.not_participating";
            } catch (Throwable ignored) {
            }
        } else {
            return "message.cobblemonraiddens.raid.has_fainted";
        }
        return null;
    }

    /**
     * Adds the player only when not already in, so repeated joins don't double-add. It then writes
     * the RaidInstance's private raidState field directly, moving NOT_STARTED to IN_PROGRESS and
     * leaving every other state untouched. Finally it wraps the raid's script events through
     * RaidScripts.install.
     */
    public static boolean join(Object raid, class_3222 p) {
        try {
            if (!isIn(raid, p)) call(raid, "addPlayer", p);
            Field f = instance.getDeclaredField("raidState");
            f.setAccessible(true);
            Object cur = f.get(raid);
            if (cur instanceof Enum<?> en && en.name().equals("NOT_STARTED")) {
                @SuppressWarnings({"unchecked", "rawtypes"})
                Object v = Enum.valueOf((Class) state, "IN_PROGRESS");
                f.set(raid, v);
            }
            RaidScripts.install(raid);
            return true;
        } catch (Throwable t) {
            warn("falha ao entrar na raid", t);
            return false;
        }
    }

    public static boolean damage(Object raid, class_3222 p, float amount) {
        // Scripts fired while syncHealth runs read RaidScripts.acting to pick the player, and
        // finally clears it even when the call fails.
        RaidScripts.acting = p;
        try {
            call(raid, "syncHealth", p, null, amount);
            return true;
        } catch (Throwable t) {
            warn("falha ao sincronizar a vida da raid", t);
            return false;
        } finally {
            RaidScripts.acting = null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void runTrigger(Object raid, String type, class_3222 acting, int value) {
        try {
            Object t = Enum.valueOf(
                    (Class) Class.forName(
                            "com.necro.raid.dens.common.raids.scripts.RaidTriggerType"),
                    type);
            RaidScripts.acting = acting;
            call(raid, "runScripts", t, null, (Supplier<Integer>) () -> value);
        } catch (Throwable t) {
            warn("falha ao rodar o gatilho " + type, t);
        } finally {
            RaidScripts.acting = null;
        }
    }

    public static int playerCount(Object raid) {
        try {
            return ((List<?>) call(raid, "getPlayers")).size();
        } catch (Throwable t) {
            // Falls back to 1 when the player list can't be read.
            return 1;
        }
    }

    public static void leave(Object raid, class_3222 p, boolean ignoreLives) {
        try {
            call(raid, "removePlayer", p, null, ignoreLives);
        } catch (Throwable t) {
            warn("falha ao tirar o jogador da raid", t);
        }
    }

    /**
     * Falls back to 6 when the boss data or its getter can't be reached.
     */
    public static int partySize(Object raid) {
        return intOf(bossData(raid), "getRaidPartySize", 6);
    }

    /**
     * The Pokémon's own blacklist is checked first, then its ability's; any failure counts as not
     * blacklisted.
     */
    public static boolean blacklisted(Pokemon p) {
        if (utils == null) return false;
        try {
            if ((boolean) find(utils, "isPokemonBlacklisted", 1).invoke(null, p)) return true;
            return (boolean) find(utils, "isAbilityBlacklisted", 1).invoke(null, p.getAbility());
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The lead comes first and is not itself filtered. The rest of the party follows in order,
     * skipping the lead by identity, fainted members and blacklisted ones. The result is then cut
     * to partySize, at least 1. Example: lead A, party [A, B fainted, C, D], size 2 gives [A, C,
     * D] and then [A, C]. The cut returns a copy, not a view of out.
     */
    public static List<Pokemon> trimParty(Object raid, List<Pokemon> party, Pokemon lead) {
        List<Pokemon> out = new ArrayList<>();
        if (lead != null) out.add(lead);
        for (Pokemon p : party) {
            if (p == lead || p.isFainted() || blacklisted(p)) continue;
            out.add(p);
        }
        int max = Math.max(1, partySize(raid));
        return out.size() > max ? new ArrayList<>(out.subList(0, max)) : out;
    }

    public static int activeRaids() {
        // -1 tells "bridge not ready" apart from zero active raids.
        return init() ? active.size() : -1;
    }

    /**
     * Returns the raw id even when that raid is no longer in the active map; a null entity fails
     * isInstance and gives null.
     */
    public static UUID raidId(PokemonEntity e) {
        try {
            return !init() || !accessor.isInstance(e)
                    ? null
                    : (UUID) find(accessor, "crd_getRaidId", 0).invoke(e);
        } catch (Throwable t) {
            return null;
        }
    }
}
