/*
 * Builds a party Pokémon and a wild one from hand-made species and move templates, then posts
 * Cobblemon's pre-battle event for a singles battle between them. It then drives the game tick by
 * tick with held keys, and prints every message the player got, rendered in English through the
 * mod's lang file, plus a sample of the HUD packets the player's connection received. main uses
 * pokemon and move to build the Pokémon, press to hold a key for some ticks, english to turn text
 * components into strings, and print to format each HUD snapshot. LANG is loaded at class
 * initialisation, before main runs.
 */
package example;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleStartedEvent;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleType;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.ai.FormPokemonBehaviour;
import dev.gardabex.net.Net;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_5250;
import net.minecraft.class_3222;
import org.lwjgl.glfw.GLFW;
import standin.Connection;
import standin.Game;

/**
 * Does the host's part and no more: starts the stand-in game with the mod loaded from its
 * fabric.mod.json, gives the player a party, lets Cobblemon start one wild battle, presses a few
 * keys over some ticks and prints what the player is told and the HUD it received.
 */
public final class WildBattleExample {
    public static void main(String[] args) {
        Game game = Game.start();
        class_3222 ash = game.join("Ash");
        // Base stats are read in the order hp, attack, defence, special attack, special defence,
        // speed, and each move starts at its full PP.
        Pokemon pikachu = pokemon("pikachu", "electric", 30, new int[]{35, 55, 40, 50, 50, 90},
                move("thunderbolt", "electric", Cat.SPECIAL, 90, 15), move("quickattack", "normal", Cat.PHYSICAL, 40, 30));
        // pikachu goes into ash's Cobblemon party, and the BattlePokemon built below wraps this
        // same Pokemon object.
        Cobblemon.INSTANCE.getStorage().getParty(ash).add(pikachu);
        Pokemon rattata = pokemon("rattata", "normal", 6, new int[]{30, 56, 35, 25, 35, 72},
                move("tackle", "normal", Cat.PHYSICAL, 40, 35));
        // sendOut puts rattata into the server world at x 0, z 6; the returned entity becomes the
        // wild actor of the battle.
        var wild = rattata.sendOut(game.server.world, new class_243(0, 0, 6), null, e -> kotlin.Unit.INSTANCE);

        // Cobblemon's battle starts: the mod takes it over and the arena opens on the next tick.
        var battle = new BattleStartedEvent.Pre(new PokemonBattle(new BattleFormat(BattleType.SINGLES), List.of(
                new PlayerBattleActor(ash, List.of(new BattlePokemon(pikachu))), new PokemonBattleActor(wild))));
        // Posting runs the listeners registered for the Pre event, and the next line reads back
        // whether one of them cancelled it.
        CobblemonEvents.BATTLE_STARTED_PRE.post(battle);
        System.out.println("Cobblemon's battle screen cancelled: " + battle.isCanceled());

        game.tick(70); // the grace period
        // press holds the key for the given number of ticks and then releases it, so W stays down
        // for 10 ticks while Q and Z are tapped for one.
        press(game, GLFW.GLFW_KEY_W, 10);  // walk toward the foe
        press(game, GLFW.GLFW_KEY_Q, 1);   // lock on to it
        press(game, GLFW.GLFW_KEY_Z, 1);   // move 1: thunderbolt
        game.tick(40);
        press(game, GLFW.GLFW_KEY_X, 1);   // move 2: quick attack
        game.tick(40);
        press(game, GLFW.GLFW_KEY_Z, 1);
        game.tick(100);

        System.out.println("What Ash was told:");
        for (var m : ash.messages) System.out.println("  " + (m.overlay() ? "[action bar] " : "") + english(m.text()));
        List<Net.Hud> huds = Connection.of(ash).received(Net.Hud.class);
        System.out.println("HUD packets received: " + huds.size());
        // Prints the snapshots at indexes 0, 40, 80 and so on, then the last one. With 250 packets
        // that is 0 through 240 and then 249. The list needs at least one packet for the last get.
        for (int i = 0; i < huds.size(); i += 40) print(huds.get(i));
        print(huds.get(huds.size() - 1));
    }

    /**
     * Maps translation keys to format strings. If the resource is absent, the reader receives null
     * and class initialisation fails.
     */
    private static final JsonObject LANG = JsonParser.parseReader(new InputStreamReader(
            WildBattleExample.class.getResourceAsStream("/assets/gardabex/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();

    /** The text as the game would show it in English, from the mod's lang file. */
    private static String english(class_2561 t) {
        StringBuilder sb = new StringBuilder();
        // Only translatable contents whose key LANG holds are formatted. Everything else,
        // including keys the lang file lacks, falls back to the content's own text().
        if (t.method_10851() instanceof class_2588 tr && LANG.has(tr.key())) {
            // The replacements go into a copy, so the array that args() returned is left as it
            // was.
            Object[] args = tr.args().clone();
            for (int i = 0; i < args.length; i++) if (args[i] instanceof class_2561 a) args[i] = english(a);
            // Java's format syntax applies, so a lang value with one %s and one argument gets that
            // argument's English in place of the %s.
            sb.append(String.format(LANG.get(tr.key()).getAsString(), args));
        } else sb.append(t.method_10851().text());
        // Siblings are appended after the component's own text, each one converted recursively, so
        // a component with two siblings reads as its text, then the first, then the second.
        if (t instanceof class_5250 m) for (class_2561 s : m.siblings) sb.append(english(s));
        return sb.toString();
    }

    private static void press(Game game, int key, int ticks) {
        game.client.key(key, true);
        game.tick(ticks);
        game.client.key(key, false);
    }

    private static void print(Net.Hud h) {
        System.out.printf("  active=%s  %s %d/%d  vs  %s %d/%d  moves=%s cooldowns=%s pp=%s locked=%s%n", h.active(),
                h.ownName(), h.ownHp(), h.ownMax(), h.foeName(), h.foeHp(), h.foeMax(), h.moves(), h.cdLeft(), h.pp(), h.locked());
    }

    private enum Cat { PHYSICAL, SPECIAL }

    /**
     * Only the physical and special categories can be chosen here, so templates built by this
     * method are never status moves.
     */
    private static MoveTemplate move(String name, String type, Cat cat, int power, int pp) {
        DamageCategory c = cat == Cat.PHYSICAL ? com.cobblemon.mod.common.api.moves.categories.DamageCategories.INSTANCE.getPHYSICAL()
                : com.cobblemon.mod.common.api.moves.categories.DamageCategories.INSTANCE.getSPECIAL();
        return new MoveTemplate(name, ElementalType.of(type), c, power, pp);
    }

    /**
     * base must hold at least six entries, matched by index to order; a shorter array throws on
     * the first missing index.
     */
    private static Pokemon pokemon(String name, String type, int level, int[] base, MoveTemplate... moves) {
        Stat[] order = {Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED};
        Map<Stat, Integer> stats = new java.util.HashMap<>();
        for (int i = 0; i < order.length; i++) stats.put(order[i], base[i]);
        Species s = new Species(name, List.of(ElementalType.of(type)), stats, 60, Map.of(Stats.SPEED, 1),
                List.of(new FormData(List.of(), new FormPokemonBehaviour(false, false))));
        Pokemon p = new Pokemon(s, level, new Ability("static"));
        // Moves fill slots from 0 upward in argument order, each created with its template's
        // maximum PP.
        for (int i = 0; i < moves.length; i++) p.getMoveSet().setMove(i, moves[i].create(moves[i].getMaxPp()));
        return p;
    }
}
