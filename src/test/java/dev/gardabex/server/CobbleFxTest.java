package dev.gardabex.server;

import static dev.gardabex.TestGame.*;
import static dev.gardabex.server.Duel.dummy;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.net.messages.client.animation.PlayPosableAnimationPacket;
import com.cobblemon.mod.common.net.messages.client.effect.RunPosableMoLangPacket;
import com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormEntityParticlePacket;
import com.cobblemon.mod.common.pokemon.Pokemon;
import dev.gardabex.net.Net;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_7923;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Connection;
import standin.Game;

/** Cobblemon's action-effect timelines (src/test/resources/data/cobblemon/action_effects) played on the arena's Pokémon. */
class CobbleFxTest {
    static Game g;
    static final class_2960 HIT_SOUND = class_2960.method_60655("cobblemon", "move.tackle.hit");

    @BeforeAll
    static void begin() {
        class_7923.field_41172.register(HIT_SOUND, new class_3414(HIT_SOUND)); // as Cobblemon registers its sounds
        g = start();
    }

    /** An effect packet or sound, or "hurt" when the foe lost HP, with the world time it happened. */
    record Got(long at, Object pk) {}

    /** Ticks n times, collecting what happened. */
    static List<Got> watch(Duel d, int n) {
        List<Got> out = new ArrayList<>();
        var rec = Connection.of(d.p).received;
        var snd = g.server.world.sounds;
        for (int i = 0; i < n; i++) {
            int from = rec.size(), sFrom = snd.size(), hp = d.foeHp();
            d.g.tick(1);
            for (var pk : rec.subList(from, rec.size())) if (pk instanceof NetworkPacket) out.add(new Got(d.now(), pk));
            for (var s : snd.subList(sFrom, snd.size()))
                out.add(new Got(d.now(), new Heard(s, Math.hypot(s.x() - d.foe.method_23317(), s.z() - d.foe.method_23321()))));
            if (d.foeHp() < hp) out.add(new Got(d.now(), "hurt"));
        }
        return out;
    }

    /** A sound played, and how far from the foe. */
    record Heard(class_1937.Sound s, double fromFoe) {}

    static long when(List<Got> got, Object pk) {
        return got.stream().filter(x -> x.pk.equals(pk)).findFirst().orElseThrow().at;
    }

    static List<Got> particles(List<Got> got, String effect) {
        return got.stream().filter(x -> x.pk instanceof SpawnSnowstormEntityParticlePacket s
                && s.effectId().toString().equals("cobblemon:" + effect)).toList();
    }

    static int source(Got x) { return ((SpawnSnowstormEntityParticlePacket) x.pk).sourceEntityId(); }

    static Pokemon pikachu(int level, String... moves) {
        return mon(species("pikachu", "electric", false, 35, 20, 40, 50, 50, 90), level, moves);
    }

    @Test
    void aMoveCastPlaysItsTimelineToThePlayersInRange() {
        Duel d = new Duel(g, pikachu(50, "tackle:normal:P:40:35"), dummy(100));
        class_3222 near = g.join("near"), far = g.join("far");
        near.method_5814(d.x + 20, 0, 0);
        far.method_5814(d.x + 230, 0, 0);
        int me = d.own().entity.method_5628(), foe = d.foe.method_5628();
        long t0 = 0;
        List<Got> got = new ArrayList<>();
        for (int i = 0; i < 10 && got.stream().noneMatch(x -> x.pk.equals("hurt")); i++) { // again if the foe stepped out of reach
            t0 = d.use(0);
            got = watch(d, 27);
            d.send(new Net.MoveInput(0, 0, true, 0, 0, 5)); // the user is in the air when the dust comes
            got.addAll(watch(d, 13));
            d.send(new Net.MoveInput(0, 0, false, 0, 0, 5));
        }
        // moves/tackle.json: the animation at once, the MoLang after its 0.25 s delay
        var anim = (PlayPosableAnimationPacket) got.get(0).pk;
        assertEquals(List.of(me, List.of("physical"), List.of("v.speed = 2")),
                List.of(anim.entityId(), List.copyOf(anim.animation()), anim.expressions()));
        assertEquals(List.of(new Got(t0 + 5, new RunPosableMoLangPacket(me, java.util.Set.of("q.bob(1)")))),
                got.stream().filter(x -> x.pk instanceof RunPosableMoLangPacket).toList());
        // the dust after 0.25 + 1 (the MoLang pause's else branch) + 0.25 s, on both but only on the ground
        List<Got> dust = particles(got, "dust");
        assertEquals(List.of(t0 + 30), dust.stream().map(Got::at).toList());
        assertEquals(foe, source(dust.get(0)));
        // the hit part, named from q.move.*, on the target linked to the user, from the first hit on
        List<Got> hit = particles(got, "tackle_normal");
        assertEquals(1, hit.size());
        assertEquals(when(got, "hurt"), hit.get(0).at);
        var hp2 = (SpawnSnowstormEntityParticlePacket) hit.get(0).pk;
        assertEquals(List.of(foe, List.of("middle"), me, List.of("root")),
                List.of(hp2.sourceEntityId(), hp2.sourceLocators(), hp2.targetedEntityId(), hp2.targetLocators()));
        // its sound 0.25 s later at the target; an unregistered sound is not played
        List<Got> sounds = got.stream().filter(x -> x.pk instanceof Heard).toList();
        assertEquals(1, sounds.size());
        var sound = (Heard) sounds.get(0).pk;
        assertEquals(HIT_SOUND, sound.s().sound().id());
        assertEquals(hit.get(0).at + 5, sounds.get(0).at);
        assertTrue(sound.fromFoe() < 0.1);
        // the status-only sequence, the unknown condition and the miss part never play
        for (String e : List.of("status_only", "unknown_condition", "whiff")) assertTrue(particles(got, e).isEmpty(), e);
        // players within 200 blocks receive the same packets, farther ones none
        assertEquals(Connection.of(d.p).received(NetworkPacket.class).size(), Connection.of(near).received(NetworkPacket.class).size());
        assertTrue(Connection.of(far).received(NetworkPacket.class).isEmpty());
        g.leave(near);
        g.leave(far);
    }

    @Test
    void theTimelineIsTheSpeciesOneElseTheMoveOneElseTheGenericOne() {
        Duel d = new Duel(g, pikachu(50, "thunderbolt:electric:S:90:15", "quickattack:normal:P:40:30", "swordsdance:normal:T:0:20"),
                dummy(100));
        int me = d.own().entity.method_5628(), foe = d.foe.method_5628();
        d.use(0);
        List<Got> bolt = watch(d, 5);
        assertEquals(1, particles(bolt, "pikachu_bolt").size());
        assertTrue(particles(bolt, "bolt").isEmpty());
        // no quickattack file: generic_move, its damaging sequence, the hit part on the target
        int hp = d.foeHp();
        d.useUntil(1, () -> d.foeHp() < hp);
        List<SpawnSnowstormEntityParticlePacket> all = Connection.of(d.p).received(SpawnSnowstormEntityParticlePacket.class);
        assertTrue(all.stream().anyMatch(x -> x.effectId().toString().equals("cobblemon:physical_cast") && x.sourceEntityId() == me));
        assertTrue(all.stream().anyMatch(x -> x.effectId().toString().equals("cobblemon:hit_spark") && x.sourceEntityId() == foe));
        // a status move takes the status sequence; its boost plays boost.json on the user
        d.g.tick(10);
        d.use(2);
        List<Got> dance = watch(d, 5);
        assertEquals(List.of(me, me, me), List.of(source(particles(dance, "status_cast").get(0)),
                source(particles(dance, "status_glow").get(0)), source(particles(dance, "boost_glow").get(0))));
        assertTrue(particles(dance, "hit_spark").isEmpty());
        // another species using the same move gets the move's own timeline
        Duel other = new Duel(g, mon(species("voltorb", "electric", false), 30, "thunderbolt:electric:S:90:15"), dummy(100));
        other.use(0);
        List<Got> plain = watch(other, 5);
        assertEquals(1, particles(plain, "bolt").size());
        assertTrue(particles(plain, "pikachu_bolt").isEmpty());
    }

    @Test
    void statusesStatDropsAndFaintsPlayTheirs() {
        Duel d = new Duel(g, pikachu(100, "nuzzle:electric:P:20:20", "closecombat:fighting:P:120:5", "fissure:ground:P:0:5"),
                dummy(30));
        int me = d.own().entity.method_5628(), foe = d.foe.method_5628();
        d.useUntil(0, () -> d.told().contains("gardabex.msg.status_good"));
        // paralysis.json on the foe when inflicted, and again every 40 ticks while it lasts
        List<Got> sparks = particles(watch(d, 41), "paralysis_sparks");
        assertEquals(List.of(foe), sparks.stream().map(CobbleFxTest::source).toList());
        assertTrue(Connection.of(d.p).received(SpawnSnowstormEntityParticlePacket.class).stream()
                .filter(x -> x.effectId().toString().equals("cobblemon:paralysis_sparks")).count() >= 2);
        // Close Combat lowers the user's own defenses: unboost.json on the user, once per stat
        d.hit(1);
        assertEquals(List.of(me, me), Connection.of(d.p).received(SpawnSnowstormEntityParticlePacket.class).stream()
                .filter(x -> x.effectId().toString().equals("cobblemon:unboost_glow")).map(x -> x.sourceEntityId()).toList());
        d.hit(2);
        assertTrue(Connection.of(d.p).received(PlayPosableAnimationPacket.class).stream()
                .anyMatch(x -> x.entityId() == foe && x.animation().equals(java.util.Set.of("faint"))));
    }

    @Test
    void withoutEffectsTheBasicParticlesPlayUntilAReloadBringsThemBack() {
        Duel d = new Duel(g, pikachu(50, "quickattack:normal:P:40:30"), dummy(100));
        g.server.method_34864().disabled.add("cobblemon");
        g.reload();
        try {
            var w = g.server.world;
            int parts = w.particles.size(), sounds = w.sounds.size();
            d.hit(0);
            assertTrue(w.particles.size() > parts + 10);
            assertTrue(w.sounds.subList(sounds, w.sounds.size()).stream().anyMatch(x -> x.sound() == class_3417.field_14840)); // a normal move's cast
            assertTrue(Connection.of(d.p).received(SpawnSnowstormEntityParticlePacket.class).isEmpty());
        } finally {
            g.server.method_34864().disabled.clear();
            g.reload();
        }
        d.hit(0);
        assertFalse(Connection.of(d.p).received(SpawnSnowstormEntityParticlePacket.class).isEmpty());
    }
}
