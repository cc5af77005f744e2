/*
 * Checks, in one game started once for the class, that the mod reads its JSON config, clamps an
 * out-of-range value and rewrites the file with all its keys. It also checks that network payloads
 * survive a codec round trip in their own direction only, and that the toggle command is gated by
 * permission level. start runs before any test: it points fabric.configDir at a new temp folder
 * and writes a partial config there before Game.start. ArenaManager.ENABLED is shared static
 * state, so the toggle test flips it twice.
 */
package dev.gardabex;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.gardabex.net.Net;
import dev.gardabex.server.ArenaManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2168;
import net.minecraft.class_2588;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** The mod starts from its fabric.mod.json in the stand-in game (one JVM per test class). */
class StartTest {
    static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        dir = Files.createTempDirectory("gardabex-cfg");
        // This is set before Game.start on the lines below, and the Cfg assertions depend on the
        // config being looked up in this folder.
        System.setProperty("fabric.configDir", dir.toString());
        // An existing config: present values override the defaults, raidTurnTicks is clamped.
        Files.writeString(dir.resolve("gardabex.json"), "{\"graceTicks\": 7, \"raidTurnTicks\": 5, \"missedBallsDrop\": true}");
        game = Game.start();
    }

    @Test
    void configIsReadClampedAndRewrittenWithEveryKey() throws Exception {
        // graceTicks keeps the written 7, while the written raidTurnTicks of 5 comes back as 20.
        // damageScale, absent from the file, keeps 0.85.
        assertEquals(7, Cfg.graceTicks);
        assertEquals(20, Cfg.raidTurnTicks);
        assertTrue(Cfg.missedBallsDrop);
        assertEquals(0.85, Cfg.damageScale);
        JsonObject o = JsonParser.parseString(Files.readString(dir.resolve("gardabex.json"))).getAsJsonObject();
        // Twelve keys means the rewritten file holds the remaining settings as well as the three
        // that were written.
        assertEquals(12, o.size());
        assertEquals(20, o.get("raidTurnTicks").getAsInt());
        assertEquals(7, o.get("graceTicks").getAsInt());
    }

    @Test
    void payloadTypesTravelThroughTheirCodecs() {
        // Record equality compares every component, so the round trip must reproduce each one
        // exactly, including the floats -35.5f and 4.25f.
        var hud = new Net.Hud(true, "Pikachu", 30, 35, "Rattata", 10, 20, List.of("thunderbolt", "quickattack"),
                List.of(3, 0), List.of(20, 10), List.of(14, 30), List.of(15, 30), List.of("Pikachu", "Eevee"),
                List.of(85, 0), 0, 12, 0, 2, 40, 1, -35.5f, 4.25f, true, false, 9, 42, List.of("Ally"), 43);
        assertEquals(hud, PayloadTypeRegistry.transcode(PayloadTypeRegistry.playS2C(), hud));
        var bag = new Net.BagList(List.of("cobblemon:potion"), List.of("Potion"), List.of(3));
        assertEquals(bag, PayloadTypeRegistry.transcode(PayloadTypeRegistry.playS2C(), bag));
        var in = new Net.MoveInput(1f, -1f, true, 90f, 10f, 6f);
        assertEquals(in, PayloadTypeRegistry.transcode(PayloadTypeRegistry.playC2S(), in));
        assertEquals(new Net.UseItem("cobblemon:potion"),
                PayloadTypeRegistry.transcode(PayloadTypeRegistry.playC2S(), new Net.UseItem("cobblemon:potion")));
        // each type is registered for its own direction only
        assertThrows(IllegalArgumentException.class, () -> PayloadTypeRegistry.transcode(PayloadTypeRegistry.playC2S(), hud));
    }

    @Test
    void toggleCommandNeedsOpLevelTwoAndFlipsTheArena() throws Exception {
        class_3222 admin = game.join("Admin");
        // Level 0 is too low, so dispatch fails with a syntax exception and the command body never
        // runs.
        assertThrows(CommandSyntaxException.class, () -> game.command(new class_2168(admin, 0), "gardabex toggle"));
        boolean before = ArenaManager.ENABLED;
        class_2168 op = new class_2168(admin, 2);
        // A successful toggle returns 1 and flips the shared flag.
        assertEquals(1, game.command(op, "gardabex toggle"));
        assertEquals(!before, ArenaManager.ENABLED);
        // The first feedback line is a translatable text carrying the toggle key.
        var text = (class_2588) op.feedback.get(0).method_10851();
        assertEquals("gardabex.msg.toggle", text.method_11022());
        // the console gets 0 and no output from the rct diagnostics
        class_2168 console = new class_2168(null, 4);
        assertEquals(0, game.command(console, "gardabex rct"));
        assertTrue(console.feedback.isEmpty());
        // Toggling again restores ENABLED to its starting value for the tests that share this JVM.
        game.command(op, "gardabex toggle");
    }
}
