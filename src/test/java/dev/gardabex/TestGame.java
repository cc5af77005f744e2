package dev.gardabex;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleType;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.ai.FormPokemonBehaviour;
import dev.gardabex.net.Net;
import dev.gardabex.server.ArenaManager;
import dev.gardabex.server.ArenaSession;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.class_243;
import net.minecraft.class_2588;
import net.minecraft.class_3222;
import standin.Connection;
import standin.Game;

/** Test helper: the stand-in game with the mod started, Pokémon, parties and battle starts as Cobblemon makes them. */
public final class TestGame {
    private TestGame() {}

    /** Starts the game (once per JVM) with a fresh config folder. */
    public static Game start() {
        try {
            if (System.getProperty("fabric.configDir") == null)
                System.setProperty("fabric.configDir", Files.createTempDirectory("gardabex-cfg").toString());
        } catch (Exception e) { throw new IllegalStateException(e); }
        return Game.start();
    }

    /** A species with one type pair, even base stats from the given spread (hp, atk, def, spa, spd, spe). */
    public static Species species(String name, String types, boolean canFly, int... base) {
        Map<Stat, Integer> stats = new java.util.HashMap<>();
        Stats[] order = {Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED};
        for (int i = 0; i < order.length; i++) stats.put(order[i], base.length > i ? base[i] : 60);
        List<ElementalType> ts = new ArrayList<>();
        for (String t : types.split(",")) ts.add(ElementalType.of(t));
        return new Species(name, ts, stats, 100, Map.of(Stats.SPEED, 1),
                List.of(new FormData(List.of(), new FormPokemonBehaviour(canFly, false))));
    }

    /** A Pokémon with moves given as "name:type:P|S|T:power:pp". */
    public static Pokemon mon(Species s, int level, String... moves) {
        Pokemon p = new Pokemon(s, level, new Ability("none"));
        for (int i = 0; i < moves.length; i++) {
            String[] m = moves[i].split(":");
            var cat = switch (m[2]) {
                case "P" -> DamageCategories.INSTANCE.getPHYSICAL();
                case "S" -> DamageCategories.INSTANCE.getSPECIAL();
                default -> DamageCategories.INSTANCE.getSTATUS();
            };
            int pp = Integer.parseInt(m[4]);
            p.getMoveSet().setMove(i, new MoveTemplate(m[0], ElementalType.of(m[1]), cat, Double.parseDouble(m[3]), pp).create(pp));
        }
        return p;
    }

    public static Pokemon pikachu(int level) {
        return mon(species("pikachu", "electric", false, 35, 55, 40, 50, 50, 90), level,
                "thunderbolt:electric:S:90:15", "quickattack:normal:P:40:30", "growl:normal:T:0:40", "thunderwave:electric:T:0:20");
    }

    public static Pokemon rattata(int level) {
        return mon(species("rattata", "normal", false, 30, 56, 35, 25, 35, 72), level, "tackle:normal:P:40:35", "tailwhip:normal:T:0:30");
    }

    /** A player who joined, with that party. */
    public static class_3222 player(Game g, String name, Pokemon... party) {
        class_3222 p = g.join(name);
        for (Pokemon m : party) Cobblemon.INSTANCE.getStorage().getParty(p).add(m);
        return p;
    }

    /** A wild Pokémon standing in the world at that offset from the origin. */
    public static PokemonEntity wild(Game g, Pokemon p, double x, double z) {
        return p.sendOut(g.server.world, new class_243(x, g.server.world.groundY, z), null, e -> kotlin.Unit.INSTANCE);
    }

    public static PlayerBattleActor actor(class_3222 p) {
        List<BattlePokemon> team = new ArrayList<>();
        for (Pokemon m : Cobblemon.INSTANCE.getStorage().getParty(p)) team.add(new BattlePokemon(m));
        return new PlayerBattleActor(p, team);
    }

    /** Cobblemon starts a battle: BATTLE_STARTED_PRE is posted with these actors. */
    public static BattleStartedEvent.Pre battle(boolean doubles, BattleActor... actors) {
        var evt = new BattleStartedEvent.Pre(new PokemonBattle(new BattleFormat(doubles ? BattleType.DOUBLES : BattleType.SINGLES), List.of(actors)));
        CobblemonEvents.BATTLE_STARTED_PRE.post(evt);
        return evt;
    }

    /** A wild battle that the arena took over, started by the next tick. */
    public static ArenaSession wildBattle(Game g, class_3222 p, PokemonEntity w, boolean doubles) {
        battle(doubles, actor(p), new PokemonBattleActor(w));
        g.tick(1);
        return ArenaManager.get(p.method_5667());
    }

    /** The translation keys of every message the player was told, in order. */
    public static List<String> told(class_3222 p) {
        List<String> out = new ArrayList<>();
        for (var m : p.messages) if (m.text().method_10851() instanceof class_2588 t) out.add(t.method_11022());
        return out;
    }

    /** The last HUD snapshot the player received over the wire. */
    public static Net.Hud hud(class_3222 p) {
        List<Net.Hud> h = Connection.of(p).received(Net.Hud.class);
        return h.isEmpty() ? null : h.get(h.size() - 1);
    }

    /** The player's client sends a payload over the wire (through its codec); the server gets it next tick. */
    public static void send(class_3222 p, net.minecraft.class_8710 payload) {
        Connection.of(p).toServer(net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry.transcode(
                net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry.playC2S(), payload));
    }

    /** A Cobblemon item by path ("namespace:path" for others), registered on first use; "*_ball" is a Poké Ball (master_ball always catches). */
    public static net.minecraft.class_1792 item(String path) {
        var id = net.minecraft.class_2960.method_12829(path.contains(":") ? path : "cobblemon:" + path);
        var reg = net.minecraft.class_7923.field_41178;
        var it = reg.method_10223(id);
        if (it != null) return it;
        return reg.register(id, path.endsWith("_ball")
                ? new com.cobblemon.mod.common.pokeball.PokeBall(path.equals("master_ball") ? 1000 : 1).item()
                : new net.minecraft.class_1792());
    }

    /** A stack of that item put in the player's first free main-inventory slot. */
    public static net.minecraft.class_1799 give(class_3222 p, String path, int count) {
        var inv = p.method_31548().stacks;
        var st = new net.minecraft.class_1799(item(path), count);
        for (int i = 0; i < 36; i++) if (inv.get(i).method_7960()) { inv.set(i, st); return st; }
        throw new IllegalStateException("inventory full");
    }

    /** {@link #fight(Game, class_3222, int, java.util.function.BooleanSupplier)} until the player's battle ends. */
    public static boolean fight(Game g, class_3222 p, int slot) {
        return fight(g, p, slot, () -> ArenaManager.get(p.method_5667()) == null);
    }

    /** The player turns the camera toward the foe on the HUD and presses that move key every tick until done (at most 4000 ticks, while the battle lasts); true if done. */
    public static boolean fight(Game g, class_3222 p, int slot, java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 4000 && !done.getAsBoolean() && ArenaManager.get(p.method_5667()) != null; i++) {
            Net.Hud h = hud(p);
            var own = h == null ? null : g.server.world.method_8469(h.ownEntityId());
            var foe = h == null ? null : g.server.world.method_8469(h.foeEntityId());
            if (own != null && foe != null) {
                class_243 d = foe.method_19538().method_1020(own.method_19538());
                send(p, new Net.MoveInput(0, 0, false, (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)), 0, 5.5f));
            }
            send(p, new Net.UseMove(slot));
            g.tick(1);
        }
        return done.getAsBoolean();
    }

    /** Ticks until the condition holds (checked before each tick), at most max ticks; whether it held. */
    public static boolean until(Game g, int max, java.util.function.BooleanSupplier c) {
        for (int i = 0; i < max && !c.getAsBoolean(); i++) g.tick(1);
        return c.getAsBoolean();
    }

    private static int far;

    /** A player with that party, 200 blocks east of the last one placed this way, so battles stay apart. */
    public static class_3222 farPlayer(Game g, Pokemon... party) {
        class_3222 p = player(g, "P" + (far += 200), party);
        p.method_5814(far + 0.5, 0, 0.5);
        return p;
    }
}
