/*
 * Checks arena trainer battles with RCT absent: the team comes out in order with fainted members
 * skipped, a win pays XP once per 12000-tick window for the same trainer, doubles send two foes
 * and the lock key cycles over them, an aborted battle removes the trainer's Pokémon, the
 * arenaTrainers switch leaves battles to Cobblemon, and the rct commands report the mod missing.
 * One Game is shared from @BeforeAll, so players stand apart at x 0, 200 and -200 and switched
 * config is restored in finally.
 */
package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.battles.actor.TrainerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import dev.gardabex.Cfg;
import dev.gardabex.net.Net;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** Trainer battles in the arena, without the RCT mod installed. */
class TrainerBattleTest {
    static Game g;

    @BeforeAll
    static void up() { g = start(); }

    static Pokemon ace() {
        return mon(species("mew", "psychic", false, 100, 100, 100, 150, 100, 100), 100, "shockwave:electric:S:60:40");
    }

    /**
     * Wraps each team member in a BattlePokemon in the given order, which is the order the arena
     * sends them out.
     */
    static TrainerBattleActor trainer(String name, Pokemon... team) {
        List<BattlePokemon> l = new ArrayList<>();
        for (Pokemon m : team) l.add(new BattlePokemon(m));
        return new TrainerBattleActor(name, l);
    }

    /**
     * Text of the player's most recent message, used to read the win line and its XP suffix.
     */
    static String last(class_3222 p) { return p.messages.get(p.messages.size() - 1).text().getString(); }

    @Test
    void trainerTeamComesOutInOrderAndPaysOncePerWindow() {
        Pokemon me = ace(), down = rattata(9), first = rattata(3), second = pikachu(4),
                third = mon(species("eevee", "normal", false), 2, "tackle:normal:P:40:35");
        down.setCurrentHealth(0);
        class_3222 p = player(g, "Red", me);
        // an RCT trainer standing by stays unbound: the mod is not installed
        TrainerMob mob = new TrainerMob(g.server.world, "Brock");
        mob.method_5814(4, 0, 4);
        g.server.world.method_8649(mob);

        var evt = battle(false, actor(p), trainer("Brock", first, down, second, third));
        // A cancelled event means the arena took the battle over instead of Cobblemon.
        assertTrue(evt.isCanceled());
        g.tick(1);
        assertNotNull(ArenaManager.get(p.method_5667()));
        // the first healthy one comes out about 9 blocks ahead, the rest wait (the fainted one is skipped)
        assertNull(down.getEntity());
        assertNull(second.getEntity());
        assertNull(third.getEntity());
        // method_5858 gives squared distance, so its square root must be 9 within 1.5 blocks.
        assertEquals(9, Math.sqrt(first.getEntity().method_5858(p)), 1.5);
        assertFalse(mob.isInBattle());

        int xp0 = me.getExperience();
        assertTrue(fight(g, p, 0));
        assertEquals(List.of("gardabex.msg.enviou Brock pikachu", "gardabex.msg.enviou Brock eevee"),
                p.messages.stream().map(m -> m.text().getString()).filter(m -> m.contains("enviou")).toList());
        // 1.5 x yield 100 x level / 5: 90 + 120 + 60
        assertEquals("gardabex.msg.voce_venceugardabex.msg.xp 270", last(p));
        // The announced 270 is really added to the winner's experience, not only shown.
        assertEquals(xp0 + 270, me.getExperience());

        // the same trainer again within 12000 ticks: a win without XP
        battle(false, actor(p), trainer("Brock", rattata(3)));
        g.tick(1);
        assertTrue(fight(g, p, 0));
        assertEquals("gardabex.msg.voce_venceugardabex.msg.trainer_no_xp", last(p));
        assertEquals(xp0 + 270, me.getExperience());

        // once the window has passed it pays again
        g.tick(12_000);
        battle(false, actor(p), trainer("Brock", rattata(5)));
        g.tick(1);
        assertTrue(fight(g, p, 0));
        // A level 5 Rattata pays 1.5 x 100 x 5 / 5 = 150 now that the window has passed.
        assertEquals("gardabex.msg.voce_venceugardabex.msg.xp 150", last(p));
        g.leave(p);
    }

    @Test
    void doublesSendTwoAndAnAbortedBattleRemovesTheTrainerPokemon() {
        Pokemon a = rattata(5), b = pikachu(6), c = pikachu(7);
        class_3222 p = player(g, "Blue", ace(), pikachu(20));
        p.method_5814(200, 0, 0);
        // The true flag starts a doubles battle, so the first two team members come out together.
        battle(true, actor(p), trainer("Misty", a, b, c));
        g.tick(1);
        // two come out ahead, the third waits
        assertEquals(9, Math.sqrt(a.getEntity().method_5858(p)), 1.5);
        assertEquals(9, Math.sqrt(b.getEntity().method_5858(p)), 1.5);
        assertNull(c.getEntity());
        // Q cycles the lock over the two foes: the current one, the next, then off
        for (int i = 0; i < 3; i++) { send(p, new Net.ToggleLock()); g.tick(1); }
        // The third press turns the lock off and names the first foe, Rattata, again.
        assertEquals(List.of("gardabex.msg.lock_on rattata", "gardabex.msg.lock_on pikachu", "gardabex.msg.lock_off rattata"),
                p.messages.stream().map(m -> m.text().getString()).filter(m -> m.startsWith("gardabex.msg.lock")).toList());
        var ea = a.getEntity();
        g.leave(p);
        assertNull(ArenaManager.get(p.method_5667()));
        // The trainer's Pokémon outlives the session by exactly 10 ticks: still present after 9,
        // removed on the 10th.
        g.tick(9);
        assertFalse(ea.method_31481());
        g.tick(1);
        assertTrue(ea.method_31481());
        assertNull(b.getEntity());
        assertNull(c.getEntity());
    }

    @Test
    void arenaTrainersOffLeavesTheBattleToCobblemon() {
        class_3222 p = player(g, "Gold", ace());
        p.method_5814(-200, 0, 0);
        // Restored in finally because Cfg is static and shared with the other tests.
        Cfg.arenaTrainers = false;
        try {
            var evt = battle(false, actor(p), trainer("Falkner", rattata(5)));
            assertFalse(evt.isCanceled());
            g.tick(1);
            assertNull(ArenaManager.get(p.method_5667()));
        } finally {
            Cfg.arenaTrainers = true;
        }
    }

    @Test
    void rctCommandsWithoutRct() throws Exception {
        class_3222 p = player(g, "Silver", ace());
        class_2168 op = new class_2168(p, 2);
        // Without RCT the status command still returns 1 with a single line, while spawn returns
        // 0; the same source keeps collecting feedback, so the spawn result sits at index 1.
        assertEquals(1, g.command(op, "gardabex rct"));
        assertEquals(List.of("RCT (rctmod) não está instalado."), op.feedback.stream().map(class_2561::getString).toList());
        assertEquals(0, g.command(op, "gardabex rct spawn"));
        assertEquals("gardabex.msg.rct_spawn_fail", op.feedback.get(1).getString());
        g.leave(p);
    }
}
