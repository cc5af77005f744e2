/*
 * Checks that the Pokémon a player drives in a wild battle shows the right pose on the server
 * entity. Held keys move it between walking and standing, and two jumps make a flyer fly and
 * hover.
 */
package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.EnumSet;
import java.util.Set;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import standin.Game;

class MoveSyncTest {
    /**
     * One game, built when the class loads and shared by its test.
     */
    static final Game g = start();

    /**
     * Finds the driven Pokémon through the entity id the player's hud reports.
     */
    static PokemonEntity own(class_3222 p) {
        return (PokemonEntity) g.server.world.method_8469(hud(p).ownEntityId());
    }

    /**
     * Reads the POSE_TYPE entry through method_5841().method_12789.
     */
    static PoseType pose(PokemonEntity e) { return e.method_5841().method_12789(PokemonEntity.Companion.getPOSE_TYPE()); }

    static boolean moving(PokemonEntity e) { return e.method_5841().method_12789(PokemonEntity.Companion.getMOVING()); }

    @Test
    void theDrivenPokemonWalksThenStandsAndAFlyerFliesAndHovers() {
        class_3222 p = player(g, "Ash", pikachu(30));
        wildBattle(g, p, wild(g, rattata(5), 6, 0), false);
        g.tick(1);
        PokemonEntity e = own(p);
        // 5 ticks of held W give WALK, and 10 ticks after release give STAND.
        g.client.key(GLFW_KEY_W, true);
        g.tick(5);
        assertEquals(PoseType.WALK, pose(e));
        assertTrue(moving(e));
        g.client.key(GLFW_KEY_W, false);
        g.tick(10);
        assertEquals(PoseType.STAND, pose(e));
        assertFalse(moving(e));
        g.leave(p);

        class_3222 q = player(g, "Misty", mon(species("pidgey", "normal,flying", true), 20, "gust:flying:S:40:35"));
        wildBattle(g, q, wild(g, rattata(5), 6, 0), false);
        g.tick(1);
        e = own(q);
        Set<PoseType> flying = EnumSet.noneOf(PoseType.class);
        // jump, then jump again in the air to take off; hold to climb, let go to hover and sink
        for (int t = 0; t < 60; t++) {
            // Space is held on ticks 0 to 1 and 8 to 15, and let go on all other ticks up to 59.
            g.client.key(GLFW_KEY_SPACE, t < 2 || (t >= 8 && t < 16));
            g.tick(1);
            // Poses are kept only while the FLYING flag is set, so ground poses never count.
            if (e.getBehaviourFlag(com.cobblemon.mod.common.entity.pokemon.PokemonBehaviourFlag.FLYING)) flying.add(pose(e));
        }
        assertTrue(flying.containsAll(EnumSet.of(PoseType.FLY, PoseType.HOVER)), flying.toString());
    }
}
