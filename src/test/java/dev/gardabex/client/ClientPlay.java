package dev.gardabex.client;

import static dev.gardabex.TestGame.*;

import dev.gardabex.net.Net;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_332;
import net.minecraft.class_3222;
import net.minecraft.class_3675;
import standin.Connection;
import standin.Game;

/** Test helper: the stand-in client's player, its keys, what it sent and what it drew. */
final class ClientPlay {
    private ClientPlay() {}

    /** A new player who plays through the client, in a wild battle the arena took over. */
    static class_3222 battling(Game g, String name) { return fight(g, player(g, name, pikachu(30))); }

    /** The player meets a wild Pokémon and the arena takes the battle over. */
    static class_3222 fight(Game g, class_3222 p) {
        wildBattle(g, p, wild(g, rattata(5), 6, 0), false);
        g.tick(1);
        return p;
    }

    static void press(Game g, int key) {
        g.client.key(key, true);
        g.client.key(key, false);
    }

    /** The client's mouse, placed at a point of the GUI (GUI scale 2). */
    static void mouseAt(Game g, double x, double y) { g.client.field_1729.moveTo(x * 2, y * 2); }

    /** The mouse moves by (dx, dy) window pixels. */
    static void look(Game g, double dx, double dy) {
        g.client.field_1729.moveTo(g.client.field_1729.method_1603() + dx, g.client.field_1729.method_1604() + dy);
    }

    static void click(Game g) {
        g.client.click(0, true);
        g.client.click(0, false);
    }

    static <T> List<T> sent(Class<T> type) {
        return Connection.client().sent.stream().filter(type::isInstance).map(type::cast).toList();
    }

    static Net.MoveInput lastInput() {
        List<Net.MoveInput> l = sent(Net.MoveInput.class);
        return l.get(l.size() - 1);
    }

    /** The server sends the client's player this HUD snapshot; it arrives with the next tick. */
    static void hud(Game g, Net.Hud h) {
        ServerPlayNetworking.send(Connection.client().player, h);
        g.tick(1);
    }

    /** A HUD snapshot with no entities behind it (the marker falls back to the server's bearing). */
    static Net.Hud snap(int status, int left, List<Integer> cd, List<Integer> pp, float bearing, float pitch, boolean locked, int itemCd, String... others) {
        return new Net.Hud(true, "Pika", 30, 60, "Zubat", 20, 40, List.of("Thunderbolt", "Quick Attack", "Growl", "-"),
                cd, List.of(60, 60, 60, 60), pp, List.of(20, 20, 20, 0), List.of("Pika", "Eevee"), List.of(50, 100), 0, 0, itemCd,
                status, left, 0, bearing, pitch, locked, false, 12, -1, List.of(others), -1);
    }

    static boolean drew(class_332 d, String text) {
        return d.texts.stream().anyMatch(t -> t.text().equals(text));
    }

    static List<Integer> at(class_332 d, String s) { return List.of(text(d, s).x(), text(d, s).y()); }

    static class_332.Text text(class_332 d, String text) {
        return d.texts.stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not drawn"));
    }

    /** The client's player leaves, so the next test's first player plays through the client. */
    static void leave(Game g) {
        for (int k : List.copyOf(class_3675.HELD)) g.client.key(k, false);
        if (Connection.client() != null) g.leave(Connection.client().player);
    }
}
