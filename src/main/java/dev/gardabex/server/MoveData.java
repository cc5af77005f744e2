/*
 * Loads per-move effect data from a bundled JSON resource into a static map on the first lookup,
 * then serves a `Template` for each normalized move key. `of` triggers a one-time synchronized
 * `load`, and `load` hands each top-level entry to `parse`. `parse` maps short JSON keys onto
 * `Template` fields through the helpers `str`, `ratio`, `stages` and `status`. Move ids pass
 * through `MoveEffects.key` both when stored and when looked up, so the two sides agree on the key
 * form.
 */
package dev.gardabex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dados de efeito por golpe, carregados do gardabex_move_data.json
 * e indexados pela chave do golpe.
 */
public final class MoveData {

    private MoveData() {}

    private static final Logger LOG = LoggerFactory.getLogger("gardabex");
    /**
     * chance is already a fraction, so a JSON "ch" of 30 becomes 0.3. foe and self are five-slot
     * stage arrays in atk, def, spa, spd, spe order, and vs is only ever "confusion", "flinch" or
     * empty.
     */
    public record Sec(double chance, RtStatus status, int[] foe,
                      int[] self, String vs) {
        public boolean hasStatus() {
            return status != RtStatus.NONE;
        }
    }

    public static final class Template {
        public boolean statusMove;
        public int acc;
        public String target = "normal";
        /**
         * Slots follow the order set by `stages` (0 atk to 4 spe), and a stat left unset by the
         * data stays 0.
         */
        public final int[] boosts = new int[5];
        public final int[] selfBoosts = new int[5];
        public RtStatus status = RtStatus.NONE;
        public String volatileStatus = "";
        /**
         * Each of these is 0 when absent; for example, [1, 2] gives 0.5.
         */
        public double heal, drain, recoil; // frações lidas como [numerador, denominador]
        /**
         * This is the hit-count range, 1..1 by default; a single number in "mh" sets both ends.
         */
        public int mhMin = 1, mhMax = 1;
        public int critRatio = 1;
        public boolean willCrit, ohko, selfdestruct, powder, contact;
        public boolean levelDamage, charge, forceSwitch;
        public String sideCondition = "", weather = "", terrain = "", pseudoWeather = "";
        /** Dano fixo do golpe (0 = nenhum). */
        public int fixedDamage;
        public final List<Sec> secs = new ArrayList<>();

        /**
         * Only these two exact target strings count as area moves; the default "normal" does not.
         */
        public boolean area() {
            return target.equals("allAdjacent") || target.equals("allAdjacentFoes");
        }

        /** Move-alvo (move.target do Showdown): afeta o próprio usuário ou aliados. */
        public boolean targetsSelf() {
            return switch (target) {
                case "self", "allySide", "adjacentAlly", "adjacentAllyOrSelf",
                        "allyTeam", "allies" -> true;
                default -> false;
            };
        }
    }

    private static final Map<String, Template> DATA = new HashMap<>();
    /**
     * The volatile write happens after DATA is filled, so a thread that reads true also sees the
     * filled map.
     */
    private static volatile boolean loaded;

    /**
     * The unsynchronized check skips the lock once loading is done, and `load` checks again under
     * the lock. The result is null for unknown moves, and for every move when the resource was
     * missing.
     */
    public static Template of(String moveId) {
        if (!loaded) load();
        return DATA.get(MoveEffects.key(moveId));
    }

    private static synchronized void load() {
        if (loaded) return;
        // Set last, once DATA is filled, so no lookup reads it mid-fill; a missing or broken file
        // is still logged once and not retried. DATA then stays empty or partial.
        try (InputStream in = MoveData.class.getResourceAsStream("/gardabex_move_data.json")) {
            if (in == null) {
                LOG.warn("[gardabex] gardabex_move_data.json não encontrado; usando a tabela básica de golpes");
                // Returning here still runs the finally block, so a missing file is reported once
                // and not searched for again.
                return;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                // The per-entry catch means a malformed move is skipped without aborting the rest,
                // so the logged count covers only stored moves.
                try {
                    // When two ids normalize to the same key, the entry iterated later replaces
                    // the earlier one.
                    DATA.put(MoveEffects.key(entry.getKey()), parse(entry.getValue().getAsJsonObject()));
                } catch (Exception ignored) {
                }
            }
            LOG.info("[gardabex] dados de {} golpes carregados", DATA.size());
        } catch (Exception ex) {
            LOG.warn("[gardabex] falha ao ler os dados de golpes: {}", ex.toString());
        } finally {
            loaded = true;
        }
    }

    private static Template parse(JsonObject o) {
        var d = new Template();
        // The move counts as a status move only when "c" is exactly "S"; a missing "c" gives
        // false.
        d.statusMove = "S".equals(str(o, "c"));
        d.acc = o.has("acc") ? o.get("acc").getAsInt() : 0;
        if (o.has("tg")) d.target = o.get("tg").getAsString();
        stages(o.get("b"), d.boosts);
        stages(o.get("sb"), d.selfBoosts);
        d.status = status(str(o, "st"));
        d.volatileStatus = o.has("vs") ? o.get("vs").getAsString() : "";
        // Field names are normalized through the same key function as move ids, so they compare in
        // the same form.
        d.sideCondition = o.has("sc") ? MoveEffects.key(o.get("sc").getAsString()) : "";
        d.weather = o.has("w") ? MoveEffects.key(o.get("w").getAsString()) : "";
        d.terrain = o.has("tr") ? MoveEffects.key(o.get("tr").getAsString()) : "";
        d.pseudoWeather = o.has("pw") ? MoveEffects.key(o.get("pw").getAsString()) : "";
        // These flags, like "wc", "ohko" and "sd" below, are set by the key's presence alone,
        // whatever its value.
        d.forceSwitch = o.has("fs");
        d.heal = ratio(o.get("heal"));
        d.drain = ratio(o.get("drain"));
        d.recoil = ratio(o.get("recoil"));
        // An array such as [2, 5] gives mhMin 2 and mhMax 5, while a plain 3 sets both to 3.
        if (o.has("mh")) {
            var mh = o.get("mh");
            if (mh.isJsonArray()) {
                JsonArray a = mh.getAsJsonArray();
                d.mhMin = a.get(0).getAsInt();
                d.mhMax = a.get(1).getAsInt();
            } else {
                d.mhMin = d.mhMax = mh.getAsInt();
            }
        }
        if (o.has("cr")) d.critRatio = o.get("cr").getAsInt();
        d.willCrit = o.has("wc");
        d.ohko = o.has("ohko");
        d.selfdestruct = o.has("sd");
        // The string "level" sets levelDamage, any other string sets nothing, and a number such as
        // 40 becomes fixedDamage.
        if (o.has("dm")) {
            var dm = o.get("dm");
            if (dm.isJsonPrimitive() && dm.getAsJsonPrimitive().isString()) {
                d.levelDamage = "level".equals(dm.getAsString());
            } else {
                d.fixedDamage = dm.getAsInt();
            }
        }
        // Only these three flags are recognized, and any others are ignored.
        if (o.has("fl")) {
            for (var f : o.getAsJsonArray("fl")) {
                var fl = f.getAsString();
                if (fl.equals("powder")) d.powder = true;
                if (fl.equals("contact")) d.contact = true;
                if (fl.equals("charge")) d.charge = true;
            }
        }
        if (o.has("sec")) {
            for (var s : o.getAsJsonArray("sec")) {
                var so = s.getAsJsonObject();
                var b = new int[5];
                var sb = new int[5];
                stages(so.get("b"), b);
                stages(so.get("sb"), sb);
                var st = status(str(so, "st"));
                var vs = so.has("vs") ? so.get("vs").getAsString() : "";
                // Other volatile statuses in a secondary are cleared, so only these two survive.
                if (!vs.equals("confusion") && !vs.equals("flinch")) vs = "";
                boolean any = st != RtStatus.NONE || !vs.isEmpty();
                for (int v : b) any |= v != 0;
                for (int v : sb) any |= v != 0;
                // A secondary is kept only if it carries a status, a volatile status or a nonzero
                // stage. A kept secondary must have "ch", otherwise the exception drops the whole
                // move in `load`.
                if (any) {
                    d.secs.add(new Sec(so.get("ch").getAsDouble() / 100.0, st, b, sb, vs));
                }
            }
        }
        return d;
    }

    private static String str(JsonObject o, String k) {
        // Gives null when the key is absent or not a primitive; `status(null)` maps that to NONE.
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    private static double ratio(JsonElement e) {
        if (e == null || !e.isJsonArray()) return 0;
        var a = e.getAsJsonArray();
        // The value is read as numerator over denominator; for example, [1, 3] gives about 0.333.
        return a.get(0).getAsDouble() / a.get(1).getAsDouble();
    }

    /**
     * Only the five known stat keys are written, and unknown keys or a non-object leave out
     * unchanged.
     */
    private static void stages(JsonElement e, int[] out) {
        if (e == null || !e.isJsonObject()) return;
        for (var entry : e.getAsJsonObject().entrySet()) {
            int idx = switch (entry.getKey()) {
                case "atk" -> 0;
                case "def" -> 1;
                case "spa" -> 2;
                case "spd" -> 3;
                case "spe" -> 4;
                default -> -1;
            };
            if (idx >= 0) out[idx] = entry.getValue().getAsInt();
        }
    }

    private static RtStatus status(String s) {
        if (s == null) return RtStatus.NONE;
        return switch (s) {
            case "brn" -> RtStatus.BURN;
            // Both poison codes collapse to POISON, and any unrecognized code gives NONE.
            case "psn", "tox" -> RtStatus.POISON;
            case "par" -> RtStatus.PARALYSIS;
            case "slp" -> RtStatus.SLEEP;
            case "frz" -> RtStatus.FREEZE;
            default -> RtStatus.NONE;
        };
    }
}
