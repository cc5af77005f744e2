/*
 * Holds balance settings as mutable static fields with built-in defaults. load() merges values
 * from gardabex.json in the Fabric config directory over them, then writes the full set back. Keys
 * missing from the file keep their current values, so a successful load leaves a file that holds
 * every key with its current value.
 */
package dev.gardabex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Parâmetros de balance, carregados de config/gardabex.json. */
public final class Cfg {
    private Cfg() {}

    /**
     * These defaults stay in force when the file is absent, unreadable or lacks a key. load()
     * overwrites them in place, so any code that reads them before load() runs sees the defaults.
     */
    public static double damageScale = 0.85;
    public static int graceTicks = 60;
    public static int swapCooldown = 60;
    public static int swapIframes = 80;
    public static double aiDelayMult = 1.6;
    public static boolean missedBallsDrop = false;
    public static boolean raidsInArena = true;
    public static double raidDamageMult = 1.0;
    public static int raidTurnTicks = 160;
    public static boolean keepFoeAlive = true;
    public static boolean rctSync = true;
    public static boolean arenaTrainers = true;

    /**
     * Calling this again re-applies the file over the current values rather than resetting to the
     * defaults first.
     */
    public static void load() {
        Path p = FabricLoader.getInstance().getConfigDir().resolve("gardabex.json");
        Gson g = new GsonBuilder().setPrettyPrinting().create();
        try {
            if (Files.exists(p)) {
                try (Reader r = Files.newBufferedReader(p)) {
                    // An empty file parses to JSON null, which skips the block below and leaves
                    // every field unchanged.
                    JsonObject o = g.fromJson(r, JsonObject.class);
                    if (o != null) {
                        if (o.has("damageScale")) damageScale = o.get("damageScale").getAsDouble();
                        if (o.has("graceTicks")) graceTicks = o.get("graceTicks").getAsInt();
                        if (o.has("swapCooldown")) swapCooldown = o.get("swapCooldown").getAsInt();
                        if (o.has("swapIframes")) swapIframes = o.get("swapIframes").getAsInt();
                        if (o.has("aiDelayMult")) aiDelayMult = o.get("aiDelayMult").getAsDouble();
                        if (o.has("missedBallsDrop")) missedBallsDrop = o.get("missedBallsDrop").getAsBoolean();
                        if (o.has("raidsInArena")) raidsInArena = o.get("raidsInArena").getAsBoolean();
                        // Clamped to at least 20, so a file value of 5 loads as 20. The other
                        // numbers are taken as given, including zero and negatives.
                        if (o.has("raidTurnTicks")) raidTurnTicks = Math.max(20, o.get("raidTurnTicks").getAsInt());
                        if (o.has("raidDamageMult")) raidDamageMult = o.get("raidDamageMult").getAsDouble();
                        if (o.has("keepFoeAlive")) keepFoeAlive = o.get("keepFoeAlive").getAsBoolean();
                        if (o.has("rctSync")) rctSync = o.get("rctSync").getAsBoolean();
                        if (o.has("arenaTrainers")) arenaTrainers = o.get("arenaTrainers").getAsBoolean();
                    }
                }
            }
            // Built and written even when no file existed, so the first run creates the file
            // holding the defaults.
            JsonObject out = new JsonObject();
            out.addProperty("damageScale", damageScale);
            out.addProperty("graceTicks", graceTicks);
            out.addProperty("swapCooldown", swapCooldown);
            out.addProperty("swapIframes", swapIframes);
            out.addProperty("aiDelayMult", aiDelayMult);
            out.addProperty("missedBallsDrop", missedBallsDrop);
            out.addProperty("raidsInArena", raidsInArena);
            out.addProperty("raidDamageMult", raidDamageMult);
            out.addProperty("raidTurnTicks", raidTurnTicks);
            out.addProperty("keepFoeAlive", keepFoeAlive);
            out.addProperty("rctSync", rctSync);
            out.addProperty("arenaTrainers", arenaTrainers);
            try (Writer w = Files.newBufferedWriter(p)) { g.toJson(out, w); }
        } catch (Throwable t) {
            // A malformed file or a value of the wrong type lands here and is only logged. Fields
            // assigned before the failure keep their new values, and the file is not rewritten.
            org.slf4j.LoggerFactory.getLogger("gardabex").warn("[gardabex] não consegui ler/gravar a config", t);
        }
    }
}
