/*
 * Links a Pokémon to an optional Dynamax mod without a compile-time dependency. load() resolves
 * the mod's classes and methods by reflection once, and available() checks those handles before
 * every public entry point runs. start() and stop() apply or revert the mod's dynamax effect, set
 * or clear the persistent "is_max" flag, and scale the entity up or down. When the mod is absent,
 * each call returns false or does nothing.
 */
package dev.gardabex.server;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dynamax via Mega Showdown (mod opcional, acessado por reflection).
 * Sem o mod no pack tudo vira no-op.
 */
public final class Dynamax {
    private Dynamax() {}

    private static final Logger LOG = LoggerFactory.getLogger("gardabex");
    /**
     * Package prefix that load() joins to relative class names such as "gimmick.MaxGimmick".
     */
    private static final String MSD = "com.github.yajatkaul.mega_showdown.";

    /**
     * Set after the lookups, even failed ones, so a failed load is never retried and no caller
     * sees the flag before the handles; the method is synchronized for this.
     */
    private static volatile boolean loaded;
    /**
     * A handle stays null when its class or method is not found, so each caller must test it
     * before invoking.
     */
    private static Method scaleUp, scaleDown, getEffect, applyFx, revertFx, turnCheck, hasGimmick;
    private static Field scaleFactor;

    /**
     * Returns the first public method with this name and argument count without checking parameter
     * types, so overloads with the same count cannot be told apart; returns null when none
     * matches.
     */
    private static Method find(Class<?> c, String name, int argc) {
        for (Method m : c.getMethods()) if (m.getName().equals(name) && m.getParameterCount() == argc) return m;
        return null;
    }

    /**
     * If any required class is missing, forName throws and later handles are never assigned.
     * Clearing getEffect then makes available() false even if earlier handles were set.
     */
    private static synchronized void load() {
        if (loaded) return;
        try {
            ClassLoader cl = Dynamax.class.getClassLoader();
            Class<?> max = Class.forName(MSD + "gimmick.MaxGimmick", true, cl);
            scaleUp = find(max, "startGradualScaling", 2);
            scaleDown = find(max, "startGradualScalingDown", 1);

            Class<?> fx = Class.forName(MSD + "api.codec.Effect", true, cl);
            // Picks only the getEffect overload that takes one String, since effect() looks
            // effects up by id string.
            for (Method m : fx.getMethods())
                if (m.getName().equals("getEffect") && m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == String.class) getEffect = m;
            applyFx = find(fx, "applyEffects", 4);
            revertFx = find(fx, "revertEffects", 4);

            Class<?> tc = Class.forName(MSD + "gimmick.GimmickTurnCheck", true, cl);
            turnCheck = find(tc, "check", 1);
            hasGimmick = find(tc, "hasGimmick", 2);

            // The scale-factor field is optional, so failing to read it does not disable the
            // feature.
            try {
                scaleFactor = Class.forName(MSD + "config.MegaShowdownConfig", true, cl)
                        .getField("dynamaxScaleFactor");
            } catch (Throwable ignored) {}
        } catch (Throwable t) {
            getEffect = null; // available() fica false
        } finally {
            loaded = true;
        }
    }

    public static boolean available() {
        // After the first load the handles never change again, so later calls skip the
        // synchronized method.
        if (!loaded) load();
        // hasGimmick, the scaling methods and scaleFactor are not required here; each caller
        // checks its own handle.
        return getEffect != null && applyFx != null && revertFx != null && turnCheck != null;
    }

    public static boolean hasBand(class_3222 p) {
        if (!available() || hasGimmick == null) return false;
        try {
            return Boolean.TRUE.equals(hasGimmick.invoke(null,
                    com.cobblemon.mod.common.battles.ShowdownMoveset.Gimmick.DYNAMAX, p));
        } catch (Throwable t) {
            LOG.warn("[gardabex] falha ao checar a Dynamax Band no Mega Showdown", t);
            return false;
        }
    }

    /** Roda o check de turno do Mega Showdown e exige a Dynamax Band nos key items do jogador. */
    public static boolean allowed(class_3222 p) {
        if (!available()) return false;
        try {
            // The turn check runs only for its side effects and its return value is ignored; if it
            // throws, the catch below returns false.
            turnCheck.invoke(null, p);
            return Cobblemon.INSTANCE.getPlayerDataManager().getGenericData(p).getKeyItems()
                    .contains(net.minecraft.class_2960.method_60655("cobblemon", "dynamax_band"));
        } catch (Throwable t) {
            return false;
        }
    }

    // --- forma / blocked ---

    private static boolean flag(Object o, String getter) {
        // The getter is looked up on the runtime class, so a missing getter, a failed call or a
        // non-Boolean result all count as false.
        try {
            Method m = o.getClass().getMethod(getter);
            return Boolean.TRUE.equals(m.invoke(o));
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean blocked(Pokemon pk) {
        // Blocked when the form or species declares it, or when the aspects show the Pokémon is
        // already dynamaxed or gigantamaxed.
        if (flag(pk.getForm(), "getDynamaxBlocked") || flag(pk.getSpecies(), "getDynamaxBlocked")) return true;
        return pk.getAspects().contains("msd:dmax") || pk.getAspects().contains("gmax");
    }

    /** Forma Gigantamax disponível? (fator declarado + aspecto gmax na espécie). */
    public static boolean canGmax(Pokemon pk) {
        // Requires the Pokémon's own gmax factor and at least one species form carrying the "gmax"
        // aspect.
        if (!flag(pk, "getGmaxFactor")) return false;
        for (com.cobblemon.mod.common.pokemon.FormData f : pk.getSpecies().getForms())
            if (f.getAspects().contains("gmax")) return true;
        return false;
    }

    // --- aplicar / reverter ---

    private static void property(String cls, String text, Pokemon pk) throws Exception {
        // Gets the property type's INSTANCE singleton, parses the text with its one-argument
        // fromString, then applies the result through the first apply method that accepts a
        // Pokemon.
        Class<?> c = Class.forName("com.cobblemon.mod.common.pokemon.properties." + cls, true,
                Dynamax.class.getClassLoader());
        Object inst = c.getField("INSTANCE").get(null);
        Method from = null;
        for (Method m : c.getMethods())
            if (m.getName().equals("fromString") && m.getParameterCount() == 1) from = m;
        Object prop = from.invoke(inst, text);
        for (Method m : prop.getClass().getMethods())
            if (m.getName().equals("apply") && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isAssignableFrom(Pokemon.class)) { m.invoke(prop, pk); return; }
    }

    private static void effect(boolean apply, Pokemon pk, List<String> aspects) throws Exception {
        // The effect object is looked up by id on every call rather than cached.
        Object e = getEffect.invoke(null, "mega_showdown:dynamax");
        (apply ? applyFx : revertFx).invoke(e, pk, aspects, Optional.empty(), null);
    }

    /** Entra no Dynamax (ou Gigantamax). */
    public static boolean start(Pokemon pk, boolean gmax) {
        if (!available()) return false;
        try {
            // Gigantamax passes its form through the aspect list. Plain Dynamax adds the
            // "msd:dmax" aspect first and then applies the effect with no aspects.
            if (gmax) effect(true, pk, List.of("dynamax_form=gmax"));
            else {
                property("AspectPropertyType", "msd:dmax", pk);
                effect(true, pk, List.of());
            }
            // Marca o Pokémon como Max
            pk.getPersistentData().method_10556("is_max", true);
            if (scaleUp != null && pk.getEntity() != null) {
                // Falls back to a factor of 4 when the config field is missing or cannot be read.
                float f = 4f;
                try { if (scaleFactor != null) f = scaleFactor.getFloat(null); } catch (Throwable ignored) {}
                scaleUp.invoke(null, pk, f);
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static void stop(Pokemon pk, boolean gmax) {
        if (!available()) return;
        // Each step sits in its own try block, so a failed revert still lets the scale-down run
        // and the "is_max" flag be cleared.
        try {
            if (gmax) effect(false, pk, List.of("dynamax_form=none"));
            else {
                property("UnaspectPropertyType", "msd:dmax", pk);
                effect(false, pk, List.of());
            }
        } catch (Throwable ignored) {}
        try {
            if (scaleDown != null) scaleDown.invoke(null, pk);
        } catch (Throwable ignored) {}
        try { pk.getPersistentData().method_10556("is_max", false); } catch (Throwable ignored) {}
    }
}
