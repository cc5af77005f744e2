package dev.gardabex.server;

import static dev.gardabex.TestGame.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import dev.gardabex.Cfg;
import dev.gardabex.net.Net;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import standin.Connection;
import standin.Game;

/** Test helper: one player's wild battle at a spot of its own, past the grace period and locked on the foe. */
final class Duel {
    private static int spots;
    final Game g;
    final class_3222 p;
    final ArenaSession s;
    final PokemonEntity foe;
    final int x;

    Duel(Game g, Pokemon own, Pokemon wild) {
        this.g = g;
        x = 1000 * ++spots;
        p = player(g, "duel" + x, own);
        p.method_5814(x + 0.5, g.server.world.groundY, 0.5);
        foe = wild(g, wild, x + 0.5, 6);
        s = wildBattle(g, p, foe, false);
        send(new Net.ToggleLock());
        g.tick(Cfg.graceTicks + 1);
    }

    /** A bulky wild foe that knows only Splash (it never hurts or moves anything). */
    static Pokemon dummy(int level) {
        return mon(species("snorlax", "normal", false, 250, 60, 250, 60, 250, 30), level, "splash:normal:T:0:40");
    }

    void send(class_8710 m) { Connection.of(p).toServer(PayloadTypeRegistry.transcode(PayloadTypeRegistry.playC2S(), m)); }

    Combatant own() { return s.ownCombatant(); }

    int foeHp() { return foe.getPokemon().getCurrentHealth(); }

    long now() { return g.server.world.method_8510(); }

    /** Ticks one at a time until the condition holds; false if it did not within n ticks. */
    boolean until(int n, BooleanSupplier c) {
        for (int i = 0; i < n; i++) {
            if (c.getAsBoolean()) return true;
            g.tick(1);
        }
        return c.getAsBoolean();
    }

    double gap() { return foe.method_19538().method_1022(own().entity.method_19538()); }

    /** Walks the own Pokémon toward the foe until it is within melee reach (at most 400 ticks), the camera facing the foe as a locked-on client turns it. */
    void closeIn() {
        for (int i = 0; ; i++) {
            var d = foe.method_19538().method_1020(own().entity.method_19538());
            boolean walk = i < 400 && gap() >= 2.2;
            send(new Net.MoveInput(walk ? 1 : 0, 0, false, (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)), 0, 5));
            if (!walk) return;
            g.tick(1);
        }
    }

    /** Once the HUD shows the move ready, comes within reach and presses its key; the world time it was used. */
    long use(int slot) {
        until(300, () -> hud(p).cdLeft().get(slot) == 0);
        closeIn();
        long t = now();
        send(new Net.UseMove(slot));
        return t;
    }

    /** Keeps pressing the move's key within reach until the condition holds (at most 4000 ticks). */
    boolean useUntil(int slot, BooleanSupplier c) {
        for (int i = 0; i < 4000 && !c.getAsBoolean(); i++) {
            closeIn();
            send(new Net.UseMove(slot));
            g.tick(1);
        }
        return c.getAsBoolean();
    }

    /** Uses the move until it hurts the foe; the HP it lost. */
    int hit(int slot) {
        int before = foeHp();
        useUntil(slot, () -> foeHp() != before);
        return before - foeHp();
    }

    List<String> told() { return dev.gardabex.TestGame.told(p); }

    /** The texts (key and arguments) of the messages the player was told under that key. */
    List<String> texts(String key) {
        return p.messages.stream().map(m -> m.text().getString()).filter(t -> t.startsWith(key)).toList();
    }
}
