package dev.gardabex.server;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.animation.PlayPosableAnimationPacket;
import com.cobblemon.mod.common.net.messages.client.effect.RunPosableMoLangPacket;
import com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormEntityParticlePacket;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3298;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Toca, sobre os pokémon REAIS, o mesmo "efeito do golpe" que o Cobblemon usa
 * (partículas SnowStorm, MoLang, animações e sons ligados a um ataque). Os JSON da pasta de recursos
 * "action_effects" são lidos para memória uma vez.
 * <ol>
 *   <li>Em cada golpe, procura efeito "NOME_espécie" (ex.: tackle_pikachu), senão o do golpe, senão "generic_move".</li>
 *   <li>Pega a linha do tempo e marca para quem cada parte vai (usuário, alvo ou os dois) pelo entityCondition.</li>
 *   <li>Descobre quando o golpe acerta, para tocar as partes do acerto a partir desse ponto.</li>
 *   <li>Agenda cada parte no tick certo.</li>
 * </ol>
 * Tudo fica dentro de try/catch: se algo não existir, o golpe continua funcionando normalmente.
 */
public final class CobbleFx {
    private CobbleFx() {}

    private static final Logger LOG = LoggerFactory.getLogger("gardabex");

    /** Agenda uma ação alguns ticks à frente. */
    public interface Sched { void at(int ticks, Runnable r); }

    /** Que coisa uma parte do efeito é, do jeito que o Cobblemon entrega pelo cliente. */
    private enum Kind { PARTICLE, MOLANG, ANIM, SOUND }
    /** Pra quem a parte vai (define quais pacotes mandar e onde). */
    private enum Who { USER, TARGET, BOTH }

    /** Uma parte do efeito achada na linha do tempo. */
    private record Ev(double t, Kind kind, Who who, boolean needsHit, boolean needsMiss, boolean ground,
                      String id, List<String> list, List<String> extra) {}
    /** Efeito preparado: as partes, na ordem da linha do tempo, e quando o golpe acerta. */
    private record Tl(List<Ev> events, double impactT) {}
    /** O golpe que vai ser tocado (usado para resolver as expressões q.move.*). */
    private record Ctx(String move, String type, String category) {}

    /** Arquivos de efeito já lidos, como "object" do JSON. */
    private static final Map<String, JsonObject> RAW = new HashMap<>();
    /** Cache da linha de tempo resolvida por efeito e golpe. */
    private static final Map<String, Tl> CACHE = new HashMap<>();
    private static boolean ready = false;
    private static boolean triedLoad = false;

    // ==== Preparar a tabela (uma vez) ====

    public static void load(MinecraftServer server) {
        // This is set before loading, so a failed load is not retried by ensureLoaded(). Only an
        // explicit load() call tries again.
        triedLoad = true;
        // The cache holds timelines built from the old RAW map, so it must be cleared together
        // with it.
        RAW.clear(); CACHE.clear(); ready = false;
        try {
            Map<class_2960, class_3298> found = server.method_34864()
                    .method_14488("action_effects", id -> id.method_12832().endsWith(".json"));
            for (Map.Entry<class_2960, class_3298> en : found.entrySet()) {
                String path = en.getKey().method_12832();
                // The effect name is the file name without folders and without ".json" (5
                // characters), so "a/b/tackle.json" becomes "tackle". Files with the same name in
                // different folders overwrite each other.
                String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 5);
                try (BufferedReader r = en.getValue().method_43039()) {
                    JsonElement je = JsonParser.parseReader(r);
                    if (je.isJsonObject()) RAW.put(name, je.getAsJsonObject());
                } catch (Exception ex) {
                    LOG.warn("[gardabex] efeito ignorado ({}): {}", en.getKey(), ex.toString());
                }
            }
            // The effects count as ready only when at least one file was read.
            ready = !RAW.isEmpty();
            LOG.info("[gardabex] {} efeitos de golpe do Cobblemon carregados", RAW.size());
        } catch (Throwable t) {
            LOG.warn("[gardabex] não foi possível carregar os efeitos do Cobblemon; usando efeitos básicos: {}", t.toString());
        }
    }

    public static void ensureLoaded(MinecraftServer server) {
        if (!triedLoad && server != null) load(server);
    }

    public static boolean ready() { return ready; }

    // ==== Tocar um golpe nos pokémon reais ====

    /** Toca, na largada, as partes que não dependem de acerto nem de erro. */
    public static boolean cast(class_3218 w, Combatant user, Combatant target, MoveProfile mp, Sched s) {
        Tl tl = resolveMove(mp, user);
        if (tl == null) return false;
        PokemonEntity u = user.entity, t = target == null ? null : target.entity;
        for (Ev ev : tl.events) {
            // Events that depend on a hit or a miss are left out here. impact() plays only the hit
            // ones.
            if (ev.needsHit || ev.needsMiss) continue;          // as que dependem do acerto vêm no impact()
            schedule(s, ev.t, () -> play(w, ev, u, t));
        }
        return true;
    }

    /** Toca as partes do "acertou", com o tempo contado a partir do primeiro acerto da linha do tempo. */
    public static boolean impact(class_3218 w, Combatant user, Combatant target, MoveProfile mp, Sched s) {
        Tl tl = resolveMove(mp, user);
        if (tl == null) return false;
        PokemonEntity u = user.entity, t = target == null ? null : target.entity;
        for (Ev ev : tl.events) {
            if (!ev.needsHit) continue;
            // Hit events are timed relative to the first one. For example, an event at 1.2 s with
            // impactT 0.8 s plays 0.4 s (8 ticks) after impact() is called. Anything earlier is
            // clamped to now.
            schedule(s, Math.max(0.0, ev.t - tl.impactT), () -> play(w, ev, u, t));
        }
        return true;
    }

    /** Toca um efeito avulso pelo nome num só pokémon. */
    public static boolean simple(class_3218 w, Combatant c, String name, Sched s) {
        // The context uses the effect name as the move name and "status" as the category.
        // Sequences that are conditioned on a damaging move are therefore skipped.
        Tl tl = timeline(name, new Ctx(name, "normal", "status"));
        if (tl == null || c == null) return false;
        PokemonEntity e = c.entity;
        for (Ev ev : tl.events) {
            if (!ev.needsHit && !ev.needsMiss) schedule(s, ev.t, () -> play(w, ev, e, null));
        }
        return true;
    }

    /**
     * Only these four statuses have an effect name. Any other status gives null, and hasStatus and
     * status both report false for it.
     */
    private static String statusName(RtStatus st) {
        return switch (st) {
            case BURN -> "burn";
            case POISON -> "poison";
            case PARALYSIS -> "paralysis";
            case SLEEP -> "sleep";
            default -> null;
        };
    }

    public static boolean hasStatus(RtStatus st) {
        String n = statusName(st);
        return ready && n != null && RAW.containsKey(n);
    }

    public static boolean status(class_3218 w, Combatant c, RtStatus st, Sched s) {
        String n = statusName(st);
        return n != null && simple(w, c, n, s);
    }

    public static void faint(class_3218 w, PokemonEntity e) {
        try {
            // Removed entities are skipped, and no packet is built when no player is in range.
            if (e == null || e.method_31481()) return;
            List<class_3222> pl = viewers(w, e);
            if (pl.isEmpty()) return;
            new PlayPosableAnimationPacket(e.method_5628(), new LinkedHashSet<>(List.of("faint")), new ArrayList<>())
                    .sendToPlayers(pl);
        } catch (Throwable t) {
            LOG.debug("[gardabex] falha na animação de derrota: {}", t.toString());
        }
    }

    // ==== Interno: achar o efeito certo e tocar as partes ====

    /** Acha a linha de tempo do golpe: golpe_espécie primeiro, depois a do golpe, depois "generic_move". */
    private static Tl resolveMove(MoveProfile mp, Combatant user) {
        if (!ready) return null;
        Ctx ctx = new Ctx(mp.name, mp.type, mp.category);
        String species = "";
        // Spaces are removed after lowercasing, so "Mr. Mime" becomes "mr.mime". If this fails,
        // species stays empty and the species-specific effect is not tried.
        try { species = user.pokemon.getSpecies().getName().toLowerCase(Locale.ROOT).replace(" ", ""); } catch (Throwable ignored) {}
        Tl tl = species.isEmpty() ? null : timeline(mp.name + "_" + species, ctx);
        if (tl == null) tl = timeline(mp.name, ctx);
        if (tl == null) tl = timeline("generic_move", ctx);
        return tl;
    }

    /** Prepara e guarda a linha de tempo de um efeito (cacheado). Null quando não tem efeito. */
    private static Tl timeline(String effect, Ctx ctx) {
        // The key holds only the effect and the move name, because resolve() depends on the Ctx.
        // Null results are cached too, which is why containsKey is checked instead of a null get.
        String key = effect + "|" + ctx.move();
        if (CACHE.containsKey(key)) return CACHE.get(key);
        JsonObject o = RAW.get(effect);
        Tl tl = null;
        if (o != null && o.has("timeline") && o.get("timeline").isJsonArray()) {
            List<Ev> evs = new ArrayList<>();
            // The clock is a one-element array so that nested sequences advance the same running
            // time as the outer list. A pause inside a sequence therefore delays every later
            // keyframe outside it.
            walk(o.getAsJsonArray("timeline"), ctx, new double[]{0.0}, evs);
            double impact = Double.MAX_VALUE;
            // impactT is the earliest time of any hit-dependent event. It stays at
            // Double.MAX_VALUE when there is none, which is harmless because impact() then
            // schedules nothing.
            for (Ev e : evs) if (e.needsHit) impact = Math.min(impact, e.t);
            tl = new Tl(evs, impact);
        }
        CACHE.put(key, tl);
        return tl;
    }

    /** Anda pela linha de tempo somando pausas e atrasos; entra nas sequências cuja condição vale. */
    private static void walk(JsonArray arr, Ctx ctx, double[] t, List<Ev> out) {
        for (JsonElement el : arr) {
            if (!el.isJsonObject()) continue;
            JsonObject k = el.getAsJsonObject();
            String type = str(k, "type");
            if (type == null) continue;
            switch (type) {
                case "pause" -> t[0] += num(k, "pause");
                case "entity_particles" -> {
                    String eff = resolve(str(k, "effect"), ctx);
                    // "0" is treated the same as having no effect.
                    if (eff != null && !eff.isEmpty() && !eff.equals("0")) {
                        List<String> loc = strs(k, "locators");
                        if (loc.isEmpty()) loc = strs(k, "locator");
                        // The locator falls back from "locators" to "locator", and then to
                        // "target".
                        if (loc.isEmpty()) loc = List.of("target");
                        // targetLocators is kept only when the key exists. Its presence is what
                        // makes play() link the particle to the other entity.
                        List<String> targetLoc = k.has("targetLocators") ? strs(k, "targetLocators") : null;
                        out.add(ev(t[0], Kind.PARTICLE, k, eff, loc, targetLoc));
                    }
                    // The delay is added after the event is recorded. The event starts at the
                    // current time, and only the keyframes after it are pushed back.
                    t[0] += num(k, "delay");
                }
                case "entity_molang" -> {
                    List<String> ex = strs(k, "expressions");
                    if (!ex.isEmpty()) out.add(ev(t[0], Kind.MOLANG, k, null, ex, null));
                    t[0] += num(k, "delay");
                }
                case "animation" -> {
                    List<String> names = new ArrayList<>();
                    for (String n : strs(k, "animation")) {
                        String r = resolve(n, ctx);
                        if (r != null && !r.isEmpty()) names.add(r);
                    }
                    if (!names.isEmpty()) out.add(ev(t[0], Kind.ANIM, k, null, names, strs(k, "variables")));
                    t[0] += num(k, "delay");
                }
                case "entity_sound" -> {
                    String snd = resolve(str(k, "sound"), ctx);
                    if (snd != null && !snd.isEmpty() && !snd.equals("0"))
                        out.add(ev(t[0], Kind.SOUND, k, snd, List.of(), null));
                    t[0] += num(k, "delay");
                }
                case "sequence" -> {
                    if (conditionOk(str(k, "condition"), ctx) && k.has("keyframes") && k.get("keyframes").isJsonArray())
                        walk(k.getAsJsonArray("keyframes"), ctx, t, out);
                }
                default -> {}
            }
        }
    }

    private static Ev ev(double t, Kind kind, JsonObject k, String id, List<String> list, List<String> extra) {
        // Without entityCondition the part goes to the user only. A non-text entityCondition makes
        // str return null, and the part then goes to both.
        String cond = k.has("entityCondition") ? str(k, "entityCondition") : "q.entity.is_user";
        Who who = null; boolean hit = false, miss = false, ground = false;
        if (cond != null) {
            for (String part : cond.split("&&")) {
                String c = part.trim().replace(" ", "");
                // "true" gives BOTH only if no earlier part set the target. An is_user part later
                // in the same condition still overrides it.
                if (c.equals("true")) { if (who == null) who = Who.BOTH; }
                else if (c.equals("q.entity.is_user") || c.equals("q.entity.is_user==true")) who = Who.USER;
                else if (c.equals("q.entity.is_user==false")) who = Who.TARGET;
                else if (c.startsWith("q.missed")) { if (c.endsWith("==false")) hit = true; else if (c.endsWith("==true")) miss = true; }
                else if (c.startsWith("q.hurt")) { if (c.endsWith("==true")) hit = true; }
                else if (c.equals("q.entity.is_on_ground==true")) ground = true;
            }
        }
        // Conditions that are not recognised fall back to both entities.
        if (who == null) who = Who.BOTH;
        return new Ev(t, kind, who, hit, miss, ground, id, list, extra);
    }

    /** Mesma ideia do "condition" do keyframe: q.move.damage_category != 'status' aplica a golpe de dano. */
    private static boolean conditionOk(String cond, Ctx ctx) {
        if (cond == null || cond.isBlank() || cond.equals("true")) return true;
        String c = cond.replace(" ", "");
        if (c.equals("q.move.damage_category!='status'")) return !ctx.category().equals("status");
        if (c.equals("q.move.damage_category=='status'")) return ctx.category().equals("status");
        // Any other condition counts as false, so the whole sequence is skipped.
        return false;
    }

    /** Monta o identificador a partir de texto entre aspas e q.move.type/name/damage_category; null se houver outra coisa. */
    private static String resolve(String s, Ctx c) {
        if (s == null) return null;
        s = s.trim();
        // Text with no quote and no "q." is used as it is. Otherwise each "+" piece is joined. For
        // example, "'cobblemon:' + q.move.type + '_hit'" with type fire gives
        // "cobblemon:fire_hit". The split on "+" also splits inside quotes.
        if (!s.startsWith("'") && !s.contains("q.")) return s;       // identificador direto
        StringBuilder sb = new StringBuilder();
        for (String part : s.split("\\+")) {
            part = part.trim();
            if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) sb.append(part, 1, part.length() - 1);
            else if (part.equals("q.move.type")) sb.append(c.type());
            else if (part.equals("q.move.name")) sb.append(c.move());
            else if (part.equals("q.move.damage_category")) sb.append(c.category());
            else return null;
        }
        return sb.toString();
    }

    private static void schedule(Sched s, double seconds, Runnable r) {
        // Seconds are converted at 20 ticks per second: 0.35 s gives 7 ticks. Values of 0.02 s or
        // less round to 0 and run immediately. They also run immediately when there is no
        // scheduler.
        int ticks = (int) Math.round(seconds * 20.0);
        if (ticks <= 0 || s == null) r.run();
        else s.at(ticks, r);
    }

    private static List<class_3222> viewers(class_3218 w, PokemonEntity e) {
        // The distance is compared squared, so the radius is 200 blocks.
        return w.method_18766(player -> player.method_5858(e) <= 200.0 * 200.0);
    }

    private static class_2960 ident(String s) {
        // Ids without a namespace go to "cobblemon". The callers skip a null result.
        return class_2960.method_12829(s.contains(":") ? s : "cobblemon:" + s);
    }

    /** Toca uma parte do efeito só nos pokémon a que ela se aplica (usuário, alvo ou os dois). */
    private static void play(class_3218 w, Ev ev, PokemonEntity user, PokemonEntity target) {
        try {
            List<PokemonEntity> srcs = new ArrayList<>(2);
            if (ev.who != Who.TARGET && user != null) srcs.add(user);
            // When user and target are the same entity it is played once.
            if (ev.who != Who.USER && target != null && target != user) srcs.add(target);
            for (PokemonEntity e : srcs) {
                if (e.method_31481()) continue;
                // Parts marked for the ground are skipped for entities that are not on the ground.
                if (ev.ground && !e.method_24828()) continue;
                PokemonEntity other = (e == user) ? target : user;
                switch (ev.kind) {
                    case PARTICLE -> {
                        class_2960 id = ident(ev.id);
                        if (id == null) break;
                        List<class_3222> pl = viewers(w, e);
                        if (pl.isEmpty()) break;
                        // The linked form is used only when targetLocators exist and the other
                        // entity is still present. Otherwise the particle is attached to this
                        // entity alone.
                        SpawnSnowstormEntityParticlePacket pk = (ev.extra != null && other != null && !other.method_31481())
                                ? new SpawnSnowstormEntityParticlePacket(id, e.method_5628(), ev.list, other.method_5628(), ev.extra)
                                : new SpawnSnowstormEntityParticlePacket(id, e.method_5628(), ev.list, null, null);
                        pk.sendToPlayers(pl);
                    }
                    case MOLANG -> {
                        List<class_3222> pl = viewers(w, e);
                        if (pl.isEmpty()) break;
                        new RunPosableMoLangPacket(e.method_5628(), new LinkedHashSet<>(ev.list)).sendToPlayers(pl);
                    }
                    case ANIM -> {
                        List<class_3222> pl = viewers(w, e);
                        if (pl.isEmpty()) break;
                        new PlayPosableAnimationPacket(e.method_5628(), new LinkedHashSet<>(ev.list),
                                ev.extra == null ? new ArrayList<>() : ev.extra)
                                .sendToPlayers(pl);
                    }
                    case SOUND -> {
                        class_2960 id = ident(ev.id);
                        if (id == null) break;
                        // Sound ids that are not found in the registry are skipped.
                        class_3414 se = class_7923.field_41172.method_10223(id);
                        if (se == null) break;
                        w.method_43128(null, e.method_23317(), e.method_23318(), e.method_23321(), se, class_3419.field_15254, 1.0f, 1.0f);
                    }
                }
            }
        } catch (Throwable t) {
            LOG.debug("[gardabex] falha ao tocar efeito: {}", t.toString());
        }
    }

    // ---- auxiliares do JSON ----

    private static String str(JsonObject k, String f) {
        JsonElement e = k.get(f);
        return (e != null && e.isJsonPrimitive()) ? e.getAsString() : null;
    }

    private static double num(JsonObject k, String f) {
        JsonElement e = k.get(f);
        if (e != null && e.isJsonPrimitive()) {
            try { return e.getAsDouble(); }
            catch (Exception ex) {
                // Expressão MoLang com ternário ("cond ? a : b"): fica com o número do ramo "senão".
                Matcher m = Pattern.compile("\\?\\s*([0-9.]+)\\s*:\\s*([0-9.]+)").matcher(e.getAsString());
                if (m.find()) {
                    // Text like "1.2.3" matches the pattern but does not parse, so it also yields
                    // 0.
                    try { return Double.parseDouble(m.group(2)); } catch (Exception ignored) { return 0.0; }
                }
                return 0.0;
            }
        }
        return 0.0;
    }

    private static List<String> strs(JsonObject k, String f) {
        List<String> out = new ArrayList<>();
        JsonElement e = k.get(f);
        if (e == null) return out;
        if (e.isJsonArray()) {
            // Entries that are not primitives are dropped, and a single value becomes a
            // one-element list.
            for (JsonElement x : e.getAsJsonArray()) if (x.isJsonPrimitive()) out.add(x.getAsString());
        } else if (e.isJsonPrimitive()) out.add(e.getAsString());
        return out;
    }
}
