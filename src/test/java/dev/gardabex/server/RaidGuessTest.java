package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.necro.raid.dens.common.raids.RaidBoss;
import com.necro.raid.dens.common.raids.RaidInstance;
import com.necro.raid.dens.common.util.RaidDimension;
import java.lang.reflect.Field;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/** The raid mod is installed but the bridge could not link to it (another version): raid bosses are guessed. */
class RaidGuessTest {
    @BeforeAll
    static void installRaidModWithoutLink() throws Exception {
        System.setProperty("standin.mods", "cobblemonraiddens");
        // the bridge's one lookup already happened and failed, as against a raid mod of another version
        Field tried = RaidBridge.class.getDeclaredField("tried");
        tried.setAccessible(true);
        tried.setBoolean(null, true);
    }

    @Test
    void raidBossesAreGuessedFromWhatMentionsARaid() {
        Game g = start();
        class_3222 p = player(g, "Ash", pikachu(30));
        PokemonEntity tagged = wild(g, rattata(5), 4, 8), aspect = wild(g, rattata(5), 4, 8),
                data = wild(g, rattata(5), 4, 8), boss = wild(g, rattata(5), 4, 8);
        tagged.method_5752().add("raid_boss");
        aspect.getPokemon().getAspects().add("raid");
        data.getPokemon().getPersistentData().put("RaidTier", 3);
        new RaidInstance(boss, new RaidBoss(4, 6, 100f), 6000); // its NBT carries the raid id
        PokemonEntity inDim = rattata(5).sendOut(new RaidDimension(), new class_243(4, 0, 8), null, e -> kotlin.Unit.INSTANCE);
        PokemonEntity named = new PokemonEntity(g.server.world, rattata(5)) {}; // a class named after a raid
        g.server.world.method_8649(named);
        for (PokemonEntity e : new PokemonEntity[]{tagged, aspect, data, boss, inDim, named}) {
            var evt = battle(false, actor(p), new PokemonBattleActor(e));
            g.tick(1);
            // taken as a raid boss, whose raid the bridge cannot reach
            assertTrue(evt.isCanceled());
            assertNull(ArenaManager.get(p.method_5667()));
        }
        assertEquals(6, java.util.Collections.frequency(told(p), "message.cobblemonraiddens.raid.has_fainted"));
        // nothing mentions a raid: a wild battle
        assertNotNull(wildBattle(g, p, wild(g, rattata(5), 4, 8), false));
    }
}
