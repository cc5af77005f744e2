/*
 * Reroutes the raid mod's boss scripts into the arena sessions. install, called from
 * RaidBridge.join, replaces each event in every trigger of a raid with a dynamic proxy. When the
 * raid runs a script, the proxy's execute goes to run, which looks up the raid's RaidGroup. With
 * no group, the original event executes as before. With a group, dispatch rolls chance events and
 * recurses into their children, turns showdown events into ArenaSession script calls, and runs
 * raid events with the acting player. Everything else executes unchanged. acting is set only by
 * RaidBridge around damage and trigger calls.
 */
package dev.gardabex.server;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RaidScripts {
    private RaidScripts() {
    }

    private final static Logger LOG = LoggerFactory.getLogger("gardabex");
    private static final String PKG = "com.necro.raid.dens.common.";
    /**
     * The position in STATS is the stage index handed to the sessions, so "spa" becomes 2; any
     * other id gives -1 and the event is skipped.
     */
    private static final String[] STATS = {"atk", "def", "spa", "spd", "spe"};

    private static boolean tried;
    private static boolean ready;
    /**
     * As in RaidBridge, init is one-shot and only the first warning is logged.
     */
    private static boolean warned;

    private static Class<?> abstractEvent;
    private static Class<?> showdownEvent;
    private static Class<?> raidEvent;
    private static Class<?> broadcastingRaid;
    private static Class<?> withChance;
    private static Class<?> trigger;
    private static Class<?> raidInstance;
    private static Field triggersF;
    /**
     * Private fields of the mod's classes, made accessible once in init and reused.
     */
    private static Field eventsF;

    private static final Map<String, Method> CACHE = new HashMap<>();
    /**
     * Package-private so RaidBridge can set it around its calls and clear it in finally; null at
     * other times, so dispatch falls back to g.anyPlayer().
     */
    static class_3222 acting;


    /**
     * Does not check whether the mod is loaded; any missing class or field leaves ready false for
     * good.
     */
    private static synchronized boolean init() {
        if (tried) return ready;
        tried = true;
        try {
            abstractEvent = Class.forName(PKG + "showdown.events.AbstractEvent");
            showdownEvent = Class.forName(PKG + "showdown.events.ShowdownEvent");
            raidEvent = Class.forName(PKG + "showdown.events.RaidEvent");
            broadcastingRaid = Class.forName(PKG + "showdown.events.BroadcastingRaidEvent");
            withChance = Class.forName(PKG + "showdown.events.WithChanceEvent");
            trigger = Class.forName(PKG + "raids.scripts.triggers.RaidTrigger");
            raidInstance = Class.forName(PKG + "raids.RaidInstance");
            triggersF = raidInstance.getDeclaredField("triggers");
            triggersF.setAccessible(true);
            eventsF = trigger.getDeclaredField("events");
            eventsF.setAccessible(true);
            ready = true;
        } catch (Throwable t) {
            warn("scripts do chefe indispon\u00edveis (vers\u00e3o diferente do Raid Dens?)", t);
        }
        return ready;
    }

    private static void warn(String m, Throwable t) {
        if (!warned) {
            warned = true;
            LOG.warn("[gardabex] " + m, t);
        }
    }

    /**
     * Works like RaidBridge.find, but when no class in the superclass chain declares a match, it
     * also searches the interfaces c directly implements. The recursive call walks their own
     * super-interfaces and caches its result under the interface's key.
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
        if (m == null) {
            for (Class<?> iface : c.getInterfaces()) {
                try {
                    m = find(iface, name, argc);
                    break;
                } catch (NoSuchMethodException ignored) {
                }
            }
        }
        if (m == null) throw new NoSuchMethodException(key);
        m.setAccessible(true);
        CACHE.put(key, m);
        return m;
    }

    private static Object call(Object o, String name, Object... a) throws Exception {
        try {
            return find(o.getClass(), name, a.length).invoke(o, a);
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            throw c instanceof Exception ex ? ex : e;
        }
    }

    /**
     * Each trigger's events list is replaced by a new list of proxies rather than changed in
     * place. Because wrap returns existing proxies unchanged, running install again for the same
     * raid on every join does not nest proxies.
     */
    public static void install(Object raid) {
        if (!init()) return;
        try {
            @SuppressWarnings("unchecked")
            Map<?, List<Object>> triggers = (Map<?, List<Object>>) triggersF.get(raid);
            for (List<Object> list : triggers.values()) {
                for (Object t : list) {
                    @SuppressWarnings("unchecked")
                    List<Object> events = (List<Object>) eventsF.get(t);
                    List<Object> wrapped = new ArrayList<>(events.size());
                    for (Object e : events) wrapped.add(wrap(e));
                    eventsF.set(t, wrapped);
                }
            }
        } catch (Throwable t) {
            warn("n\u00e3o consegui preparar os scripts do chefe", t);
        }
    }

    // Proxies each script event so that its execution is routed through run()
    private static Object wrap(Object orig) {
        // Already a proxy: returned as is, which keeps install repeatable.
        if (Proxy.isProxyClass(orig.getClass())) return orig;
        // The proxy implements only abstractEvent, so it is no longer an instance of the original
        // event's concrete type.
        return Proxy.newProxyInstance(abstractEvent.getClassLoader(),
                new Class<?>[]{abstractEvent}, (proxy, method, args) -> {
                    if (method.getName().equals("execute")) {
                        try {
                            // args[0] is the context the raid passed to execute. Errors are logged
                            // and swallowed, so a failing script never throws back into the raid's
                            // script runner.
                            run(orig, args[0]);
                        } catch (Throwable t) {
                            warn("erro num script do chefe: " + orig, t);
                        }
                        return null;
                    }
                    return switch (method.getName()) {
                        // Identity-based hashCode and equals keep each proxy distinct in
                        // collections.
                        case "hashCode" -> System.identityHashCode(proxy);
                        case "equals" -> proxy == args[0];
                        case "toString" -> "ArenaScript(" + orig + ")";
                        default -> null;
                    };
                });
    }


    private static void run(Object ev, Object ctx) throws Exception {
        // With no group for the raid, the original event runs unchanged.
        Object raid = call(ctx, "raid");
        RaidGroup g = ArenaManager.groupOf(raid);
        if (g == null) {
            call(ev, "execute", ctx);
            return;
        }
        dispatch(ev, ctx, raid, g);
    }

    /**
     * withChance is checked first, and broadcastingRaid before raidEvent, so an event matching
     * both runs its own execute instead of run.
     */
    private static void dispatch(Object ev, Object ctx, Object raid, RaidGroup g) throws Exception {
        if (withChance.isInstance(ev)) {
            float chance = ((Number) call(ev, "chance")).floatValue();
            // nextFloat is in [0, 1), so a chance of 0.25 fires about one time in four, 1 or more
            // always fires and 0 or less never does. Nested chance events roll independently.
            if (ThreadLocalRandom.current().nextFloat() < chance) {
                for (Object n : (List<?>) call(ev, "events")) dispatch(n, ctx, raid, g);
            }
        } else if (showdownEvent.isInstance(ev)) {
            translate(ev, g);
        } else if (broadcastingRaid.isInstance(ev)) {
            call(ev, "execute", ctx);
        } else if (raidEvent.isInstance(ev)) {
            // Falls back to the driver's player, which is null when every session has ended.
            class_3222 pl = acting != null ? acting : g.anyPlayer();
            call(ev, "run", raid, pl);
        } else {
            call(ev, "execute", ctx);
        }
    }


    private static int stat(Object ev) throws Exception {
        String id = ((Stat) call(ev, "stat")).getShowdownId();
        for (int i = 0; i < STATS.length; i++) if (STATS[i].equals(id)) return i;
        return -1;
    }

    /**
     * Chooses by the event's simple class name. Boss-side effects (boss stages, boss reset,
     * shield, forced move) go to the driver alone. Player-side effects (own stages, own reset,
     * weather, terrain) go to every session in g.sessions. Unknown event names are ignored.
     */
    private static void translate(Object ev, RaidGroup g) throws Exception {
        ArenaSession d = g.driver();
        // With every session ended, the event is dropped.
        if (d == null) return;
        switch (ev.getClass().getSimpleName()) {
            case "RaidBoostShowdownEvent" -> {
                int s = stat(ev);
                if (s >= 0) d.scriptBossStage(s, ((Number) call(ev, "stages")).intValue());
            }
            case "PlayerBoostShowdownEvent" -> {
                int s = stat(ev);
                if (s >= 0) {
                    for (ArenaSession x : snapshot(g)) x.scriptOwnStage(s, ((Number) call(ev, "stages")).intValue());
                }
            }
            case "ResetBossShowdownEvent" -> d.scriptResetBoss();
            case "ResetPlayerShowdownEvent" -> {
                for (ArenaSession x : snapshot(g)) x.scriptResetOwn();
            }
            case "SetWeatherShowdownEvent" -> {
                String w = (String) call(ev, "weather");
                for (ArenaSession x : snapshot(g)) x.scriptWeather(w);
            }
            case "SetTerrainShowdownEvent" -> {
                String t = (String) call(ev, "terrain");
                for (ArenaSession x : snapshot(g)) x.scriptTerrain(t);
            }
            case "ShieldAddShowdownEvent" -> d.scriptShield(true);
            case "ShieldRemoveShowdownEvent" -> d.scriptShield(false);
            case "UseMoveShowdownEvent" -> d.scriptBossMove((String) call(ev, "move"));
            default -> {
            }
        }
    }

    /**
     * Iterating a copy means a session added to or removed from g.sessions during a script call
     * does not disturb the loop.
     */
    private static List<ArenaSession> snapshot(RaidGroup g) {
        return new ArrayList<>(g.sessions);
    }

}
