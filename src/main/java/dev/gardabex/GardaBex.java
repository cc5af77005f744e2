/*
 * Mod entry point that connects Cobblemon battle starts, Fabric server events, client packets and
 * an admin command to the arena system. When a battle begins, the handler sorts its actors by
 * kind. For one player against one wild Pokémon, one NPC trainer, or another player, it cancels
 * the normal battle and schedules an arena session start on the server. Damage and interaction
 * hooks shield protected arena entities, while tick, lifecycle and disconnect hooks drive sessions
 * and end them. Each incoming packet is routed to the sender's current session, if there is one.
 */
package dev.gardabex;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.gardabex.net.Net;
import dev.gardabex.server.ArenaManager;
import dev.gardabex.server.ArenaSession;
import dev.gardabex.server.CobbleFx;
import dev.gardabex.server.RaidGuard;
import dev.gardabex.server.RctBridge;

import kotlin.Unit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_8103;

public class GardaBex implements ModInitializer {
    public static final String ID = "gardabex";

    @Override
    public void onInitialize() {
        // Payload types are registered before the receivers below bind to their IDs. The config is
        // loaded before any battle handler reads Cfg values.
        Net.registerTypes();
        Cfg.load();

        // Conecta batalhas do Cobblemon à arena em tempo real.
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.HIGHEST, evt -> {
            // While the admin toggle has the arena off, every battle proceeds normally.
            if (!ArenaManager.ENABLED) return Unit.INSTANCE;
            java.util.List<class_3222> players = new java.util.ArrayList<>();
            PokemonEntity wild = null;
            BattleActor trainer = null; // batalha contra treinador NPC
            java.util.Map<java.util.UUID, Pokemon> leads = new java.util.HashMap<>(); // 1º mon de cada player
            int count = 0, wilds = 0, trainers = 0;
            // Every actor counts toward count, but a player actor with no entity is left out of
            // players. A battle containing one therefore matches none of the branches below.
            for (BattleActor a : evt.getBattle().getActors()) {
                count++;
                if (a instanceof com.cobblemon.mod.common.battles.actor.PlayerBattleActor pba) {
                    if (pba.getEntity() != null) {
                        players.add(pba.getEntity());
                        // If the party list is empty or the lookup throws, no lead is recorded,
                        // and the start methods later receive null for that player.
                        try { leads.put(pba.getEntity().method_5667(),
                                pba.getPokemonList().get(0).getOriginalPokemon()); } catch (Throwable ignored) {}
                    }
                } else if (a instanceof com.cobblemon.mod.common.battles.actor.PokemonBattleActor pka) {
                    // Only the last wild or trainer actor seen is kept. The count checks below
                    // reject any battle that has more than one of them anyway.
                    wilds++; wild = pka.getEntity();
                } else { trainers++; trainer = a; }
            }
            boolean dbl = false;
            // A format whose slot count cannot be read is treated as singles. More than one slot
            // per actor marks the battle as doubles.
            try { dbl = evt.getBattle().getFormat().getBattleType().getSlotsPerActor() > 1; } catch (Throwable ignored) {}
            // Copied into an effectively final local so the deferred lambdas below can capture it.
            boolean doubles = dbl;
            // Only two-actor battles are taken over: one player with one wild, one player with one
            // trainer, or two players. Any other battle falls through without being cancelled.
            if (count == 2 && players.size() == 1 && wilds == 1 && wild != null) {
                if (RaidGuard.isRaidBoss(wild)) {
                    if (!Cfg.raidsInArena) return Unit.INSTANCE; // raid fica na battle screen padrão
                    evt.cancel();
                    class_3222 rp = players.get(0);
                    // Copied into a final local because wild is reassigned inside the loop and so
                    // cannot be captured.
                    PokemonEntity boss = wild;
                    // The start is handed to the server's executor instead of running inside the
                    // event callback. safeStart turns any failure into a message for the player.
                    rp.method_5682().execute(() -> safeStart(rp,
                            () -> ArenaManager.startRaid(rp, boss, leads.get(rp.method_5667()))));
                } else {
                    evt.cancel(); // cancela a abertura da battle screen padrão
                    // Non-raid wild battles pass the doubles flag, while raid starts never receive
                    // it.
                    class_3222 p = players.get(0);
                    PokemonEntity w = wild;
                    p.method_5682().execute(() -> safeStart(p,
                            () -> ArenaManager.startWild(p, w, doubles, leads.get(p.method_5667()))));
                }
            } else if (count == 2 && players.size() == 1 && trainers == 1 && trainer != null) {
                if (!Cfg.arenaTrainers) return Unit.INSTANCE; // treinador fica na battle screen padrão
                // The team and display name are read from the battle actor before cancel() and
                // passed into the deferred start as plain values.
                java.util.List<Pokemon> team = new java.util.ArrayList<>();
                for (BattlePokemon bp : trainer.getPokemonList()) team.add(bp.getOriginalPokemon());
                String name = trainer.getName().getString();
                evt.cancel();
                class_3222 p = players.get(0);
                p.method_5682().execute(() -> safeStart(p,
                        () -> ArenaManager.startTrainer(p, name, team, doubles, leads.get(p.method_5667()))));
            } else if (count == 2 && players.size() == 2) {
                evt.cancel();
                // Only the first player's server schedules the start. Both leads are looked up,
                // and either may be null.
                class_3222 a = players.get(0), b = players.get(1);
                a.method_5682().execute(() -> safeStart(a,
                        () -> ArenaManager.startPvp(a, b, doubles, leads.get(a.method_5667()), leads.get(b.method_5667()))));
            }
            // The Kotlin event API requires a Unit return. Cancellation is signalled only through
            // evt.cancel().
            return Unit.INSTANCE;
        });

        // entidades protegidas da arena: bloqueia o dano, exceto tipos que ignoram invulnerabilidade
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !ArenaManager.isProtected(entity) || source.method_48789(class_8103.field_42242));

        // players não atacam/interagem com fantasmas de OUTRAS batalhas
        AttackEntityCallback.EVENT.register((pl, world, hand, entity, hit) -> blockOutsider(pl, entity));
        // Use and attack share one rule, so a player can neither hit nor interact with another
        // session's protected entities.
        UseEntityCallback.EVENT.register((pl, world, hand, entity, hit) -> blockOutsider(pl, entity));

        // The arena is advanced once at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(ArenaManager::tick);

        // carrega os FX ao iniciar o servidor e ao recarregar datapacks
        ServerLifecycleEvents.SERVER_STARTED.register(CobbleFx::load);
        // Reloading datapacks reloads the effects, so new definitions apply without a restart.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((s, rm, ok) -> CobbleFx.load(s));
        // servidor parando no meio da batalha: encerra todas as sessões
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> ArenaManager.endAll(""));

        // ---- packets (C2S) ----
        ServerPlayNetworking.registerGlobalReceiver(Net.Mega.ID, (pl, ctx) -> {
            // Every receiver below follows the same pattern: it looks up the sender's session by
            // UUID and silently drops the packet if the sender has none.
            ArenaSession s = ArenaManager.get(ctx.player().method_5667());
            if (s != null) s.megaEvolve();
        });
        ServerPlayNetworking.registerGlobalReceiver(Net.Dynamax.ID, (pl, ctx) -> {
            ArenaSession s = ArenaManager.get(ctx.player().method_5667());
            if (s != null) s.dynamax();
        });
        ServerPlayNetworking.registerGlobalReceiver(Net.ThrowBall.ID, (pl, ctx) -> {
            ArenaSession s = ArenaManager.get(ctx.player().method_5667());
            // The payload's fields are not read here; throwBall is called with null.
            if (s != null) s.throwBall(null);
        });
        ServerPlayNetworking.registerGlobalReceiver(Net.Dodge.ID, (pl, ctx) -> {
            ArenaSession s = ArenaManager.get(ctx.player().method_5667());
            if (s != null) s.dodge();
        });
        ServerPlayNetworking.registerGlobalReceiver(Net.MoveInput.ID, (pl, ctx) -> {
            ArenaSession s = ArenaManager.get(ctx.player().method_5667());
            // All six movement and camera fields of each packet are forwarded to the session as
            // they arrive.
            if (s != null) s.setInput(pl.forward(), pl.strafe(), pl.jump(), pl.yaw(), pl.pitch(), pl.camDist());
        });
        ServerPlayNetworking.registerGlobalReceiver(Net.UseMove.ID, (pl, ctx) -> {
            ArenaSession s = ArenaManager.get(ctx.player().method_5667());
            if (s != null) s.useMove(pl.slot());
        });
        ServerPlayNetworking.registerGlobalReceiver(Net.Swap.ID, (pl, ctx) -> {
            ArenaSession s = ArenaManager.get(ctx.player().method_5667());
            // Any dir of zero or above maps to 1 and any negative maps to -1, so a dir of 0 gives
            // 1 and -3 gives -1.
            if (s != null) s.swap(pl.dir() >= 0 ? 1 : -1);
        });
        ServerPlayNetworking.registerGlobalReceiver(Net.ToggleLock.ID, (pl, ctx) -> {
            ArenaSession s = ArenaManager.get(ctx.player().method_5667());
            if (s != null) s.toggleLock();
        });
        ServerPlayNetworking.registerGlobalReceiver(Net.RequestBag.ID, (pl, ctx) -> {
            ArenaSession s = ArenaManager.get(ctx.player().method_5667());
            if (s != null) s.sendBag();
        });
        ServerPlayNetworking.registerGlobalReceiver(Net.UseItem.ID, (pl, ctx) -> {
            ArenaSession s = ArenaManager.get(ctx.player().method_5667());
            if (s != null) s.useItem(pl.id());
        });

        // saiu do servidor no meio da batalha: encerra a sessão
        ServerPlayConnectionEvents.DISCONNECT.register((h, srv) -> {
            // The leaving player's UUID identifies the session. Players who are not in a session
            // are ignored.
            ArenaSession s = ArenaManager.get(h.field_14140.method_5667());
            if (s != null) s.end(false, class_2561.method_43473());
        });

        // ---- comando admin: /gardabex toggle | /gardabex rct [spawn] ----
        CommandRegistrationCallback.EVENT.register((d, reg, env) -> d.register(
                class_2170.method_9247("gardabex").requires(src -> src.method_9259(2))
                        .then(class_2170.method_9247("rct").executes(c -> {
                            // A source without a player returns 0 and prints nothing. Otherwise
                            // each line of the diagnosis is sent back to the source as its own
                            // message.
                            class_3222 pl = c.getSource().method_44023();
                            if (pl == null) return 0;
                            for (String line : RctBridge.diagnose(pl))
                                c.getSource().method_9226(() -> class_2561.method_43470(line), false);
                            return 1;
                        }).then(class_2170.method_9247("spawn").executes(c -> {
                            class_3222 pl = c.getSource().method_44023();
                            if (pl == null) return 0;
                            // The spawn attempt receives 16 as its argument. The command returns 1
                            // on success and 0 on failure, replying with the matching message key.
                            boolean ok = RctBridge.trySpawn(pl, 16);
                            c.getSource().method_9226(() -> class_2561.method_43471(ok
                                    ? "gardabex.msg.rct_spawn_ok" : "gardabex.msg.rct_spawn_fail"), false);
                            return ok ? 1 : 0;
                        })))
                        .then(class_2170.method_9247("toggle").executes(c -> {
                            // The flag is server-wide and is only read when a new battle starts;
                            // this command does not end sessions already running.
                            ArenaManager.ENABLED = !ArenaManager.ENABLED;
                            c.getSource().method_9226(() -> class_2561.method_43469("gardabex.msg.toggle",
                                    class_2561.method_43471(ArenaManager.ENABLED
                                            ? "gardabex.on" : "gardabex.off")), true);
                            return 1;
                        }))));
    }

    /**
     * Blocks interaction with ghosts that are not from the player's battle.
     */
    private static class_1269 blockOutsider(class_1657 pl, class_1297 target) {
        // Unprotected targets are left alone. A protected target is allowed only when the player's
        // own session involves it, so a player who is in no session is blocked from every
        // protected entity.
        if (!ArenaManager.isProtected(target)) return class_1269.field_5811;
        ArenaSession mine = ArenaManager.get(pl.method_5667());
        return (mine != null && mine.involves(target)) ? class_1269.field_5811 : class_1269.field_5814;
    }

    /**
     * Runs a deferred session start. Any Throwable is logged, and the player receives a translated
     * message that carries the exception's simple class name rather than the error propagating
     * into the server task.
     */
    private static void safeStart(class_3222 p, Runnable r) {
        try { r.run(); }
        catch (Throwable t) {
            org.slf4j.LoggerFactory.getLogger(ID).error("[gardabex] falha ao iniciar a batalha", t);
            p.method_7353(class_2561.method_43469("gardabex.msg.nao_foi_possivel_iniciar",
                    t.getClass().getSimpleName()), false);
        }
    }
}
