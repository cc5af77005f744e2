package dev.gardabex.server;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.gardabex.Cfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Sessões de arena ativas e ações agendadas no ticker do servidor. */
public final class ArenaManager {

    /**
     * One session per player UUID. Every start method returns early if the player already has a
     * session, so an entry is never overwritten.
     */
    private static final Map<UUID, ArenaSession> SESSIONS = new HashMap<>();

    /** Ligado por padrão. */
    public static boolean ENABLED = true;
    public static ArenaSession get(UUID player) { return SESSIONS.get(player); }
    public static void remove(UUID player) { SESSIONS.remove(player); }

    /** Grupos de raid abertos, indexados pela identidade do raid. */
    private static final java.util.Map<Object, RaidGroup> GROUPS = new java.util.IdentityHashMap<>();

    public static boolean isInArena(UUID player) { return SESSIONS.containsKey(player); }

    /** True se a entidade participa de alguma sessão ativa. */
    public static boolean isProtected(net.minecraft.class_1297 entity) {
        // Shortcut so the common no-arena case skips the loop and a null entity is never passed to
        // involves.
        if (SESSIONS.isEmpty() || entity == null) {
            return false;
        }
        for (ArenaSession s : SESSIONS.values()) {
            if (s.involves(entity)) {
                return true;
            }
        }
        return false;
    }

    /** Direção horizontal pra onde o jogador olha — eixo do campo. */
    private static net.minecraft.class_243 flatLook(net.minecraft.class_3222 player) {
        // The vertical component is zeroed so the field axis stays level even when the player
        // looks up or down.
        net.minecraft.class_243 look = player.method_5828(1).method_18805(1, 0, 1);
        // Looking almost straight up or down leaves a near-zero horizontal vector that can't be
        // normalized, so a fixed axis is used instead.
        return look.method_1027() < 1.0E-4 ? new net.minecraft.class_243(0, 0, 1) : look.method_1029();
    }

    /** Invoca o Pokémon, ou reusa a entidade dele se já estiver no campo. */
    private static PokemonEntity out(net.minecraft.class_3222 player, Pokemon poke,
                                      net.minecraft.class_243 pos) {
        PokemonEntity existing = poke.getEntity();
        if (existing != null) {
            return existing;
        }
        // Only reached when the Pokémon has no entity yet. Callers treat a null result as a failed
        // send-out.
        return poke.sendOut(player.method_51469(), pos, null, e -> kotlin.Unit.INSTANCE);
    }

    /** Fila/lead do jogador, escolha preferida primeiro (se apta). */
    private static Side prepare(net.minecraft.class_3222 player, boolean doubles, Pokemon choice) {
        List<Pokemon> party = new ArrayList<>();
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            party.add(p);
        }
        Pokemon lead = null;
        // The preferred choice is used only if it is still in the party and not fainted. Otherwise
        // the first healthy member leads.
        if (choice != null && !choice.isFainted() && party.contains(choice)) {
            lead = choice;
        }
        Pokemon reserveLead = null;
        for (Pokemon p : party) {
            if (p.isFainted() || p == lead) {
                continue;
            }
            if (lead == null) {
                lead = p;
            } else if (reserveLead == null && doubles) {
                reserveLead = p;
            }
        }
        if (lead == null) {
            player.method_7353(net.minecraft.class_2561.method_43471(
                "gardabex.msg.nenhum_pokemon_apto_para"), true);
            return null;
        }
        net.minecraft.class_243 look = flatLook(player);
        // Perpendicular to look in the horizontal plane. For example, look (0,0,1) gives right
        // (-1,0,0).
        net.minecraft.class_243 right = new net.minecraft.class_243(-look.field_1350, 0, look.field_1352);
        // The lead appears 2 blocks in front of the player, and the reserve 2.5 blocks to the side
        // of that point.
        net.minecraft.class_243 leadPos = player.method_19538().method_1019(look.method_1021(2.0));
        PokemonEntity entity = out(player, lead, leadPos);
        if (entity == null) {
            return null;
        }
        // se a invocação do reserva falhar, ele é descartado
        PokemonEntity reserveEntity = reserveLead == null ? null
            : out(player, reserveLead, leadPos.method_1019(right.method_1021(2.5)));
        // The Pokémon and its entity are cleared together, so a Side never holds a second Pokémon
        // without an entity.
        if (reserveEntity == null) {
            reserveLead = null;
        }
        return new Side(party, lead, entity, reserveLead, reserveEntity);
    }

    /** Recolhe os Pokémon que prepare pôs em campo quando a sessão não chega a começar. */
    private static void recall(Side side) {
        if (side == null) {
            return;
        }
        side.leadE().recallWithAnimation();
        if (side.secondE() != null) {
            side.secondE().recallWithAnimation();
        }
    }

    /** Em doubles, o segundo Pokémon vira aliado da sessão. */
    private static void withAlly(ArenaSession session, Side side) {
        if (side.second() == null || side.secondE() == null) {
            return;
        }
        session.setDoubles(true);
        session.setAlly(new Combatant(side.second(), side.secondE()));
    }

    /** Inicia arena vs selvagem. */
    public static void startWild(net.minecraft.class_3222 player, PokemonEntity wild, boolean doubles,
                                  Pokemon choice) {
        if (SESSIONS.containsKey(player.method_5667()) || wild == null || wild.method_31481()) {
            return;
        }
        // A wild Pokémon already fighting in another session can't be claimed twice.
        if (isProtected(wild)) {
            player.method_7353(net.minecraft.class_2561.method_43471(
                "gardabex.msg.esse_pokemon_ja_esta"), true);
            return;
        }
        Side s = prepare(player, doubles, choice);
        if (s == null) {
            return;
        }
        ArenaSession session = new ArenaSession(player,
            new Combatant(s.lead(), s.leadE()),
            new Combatant(wild.getPokemon(), wild),
            s.party(), ArenaSession.Mode.WILD);
        SESSIONS.put(player.method_5667(), session);
        withAlly(session, s);
    }

    /** O grupo de raid desse raid, ou null. */
    public static RaidGroup groupOf(Object raid) {
        return raid == null ? null : GROUPS.get(raid);
    }

    /** True se o boss pertence a um grupo que já tem driver. */
    public static boolean joiningRaid(Combatant boss) {
        for (RaidGroup g : GROUPS.values()) {
            // Compared by reference against the group's own boss Combatant.
            if (g.boss == boss && g.driver() != null) {
                return true;
            }
        }
        return false;
    }

    /** Tira a sessão do grupo de raid; grupo vazio é descartado. */
    public static void leaveRaidGroup(ArenaSession session, Object raid) {
        RaidGroup g = GROUPS.get(raid);
        if (g == null) {
            return;
        }
        g.sessions.remove(session);
        // The group is dropped only when its last session leaves, so a later joiner starts a fresh
        // group.
        if (g.sessions.isEmpty()) {
            GROUPS.remove(raid);
        }
    }

    /** Entra no grupo de raid do boss, criando o grupo se ainda não existir. */
    public static void startRaid(net.minecraft.class_3222 player, PokemonEntity boss, Pokemon choice) {
        if (SESSIONS.containsKey(player.method_5667()) || boss == null || boss.method_31481()) {
            return;
        }
        Object raid = RaidBridge.raidOf(boss);
        String deny = RaidBridge.denyReason(raid, boss, player);
        if (deny != null) {
            player.method_7353(net.minecraft.class_2561.method_43471(deny), true);
            return;
        }
        // estado atual da IA do boss (desligada ou não)
        final boolean bossNoAi = boss.method_5987();
        RaidGroup group = GROUPS.get(raid);
        if (group == null) {
            group = new RaidGroup(raid, new Combatant(boss.getPokemon(), boss));
            group.bossNoAi = bossNoAi; // quem entra depois já acha o boss travado pelo grupo
        } else if (group.boss.entity != boss) {
            player.method_7353(net.minecraft.class_2561.method_43471(
                "gardabex.msg.raid_indisponivel"), true);
            return;
        }
        Side s = prepare(player, false, choice);
        if (s == null) {
            return;
        }
        // só entra no raid depois de o lado do jogador estar pronto
        if (!RaidBridge.join(raid, player)) {
            player.method_7353(net.minecraft.class_2561.method_43471(
                "gardabex.msg.raid_indisponivel"), true);
            recall(s);
            return;
        }
        // party recortada pelas regras do raid
        List<Pokemon> allyParty = RaidBridge.trimParty(raid, s.party(), s.lead());
        ArenaSession session = new ArenaSession(player,
            new Combatant(s.lead(), s.leadE()),
            group.boss,
            allyParty, ArenaSession.Mode.RAID);
        session.setRaid(raid, group.bossNoAi, group);
        group.sessions.add(session);
        // A new group is stored only here, after a successful join, so failed attempts leave no
        // empty group.
        GROUPS.put(raid, group);
        SESSIONS.put(player.method_5667(), session);
        // Only the players already in the group are told; the joiner is skipped.
        for (ArenaSession other : group.sessions) {
            if (other != session) {
                other.tell(net.minecraft.class_2561.method_43469("gardabex.msg.raid_entrou", player.method_5477()), false);
            }
        }
        // gatilho JOIN com a contagem atual de jogadores
        RaidBridge.runTrigger(raid, "JOIN", player, RaidBridge.playerCount(raid));
    }

    public static void startTrainer(net.minecraft.class_3222 player, String name, List<Pokemon> team,
                                     boolean doubles, Pokemon choice) {
        if (SESSIONS.containsKey(player.method_5667())) {
            return;
        }
        List<Pokemon> live = new ArrayList<>();
        for (Pokemon p : team) {
            if (!p.isFainted()) {
                live.add(p);
            }
        }
        // A team with every Pokémon fainted starts nothing.
        if (live.isEmpty()) {
            return;
        }
        Side s = prepare(player, doubles, choice);
        if (s == null) {
            return;
        }
        net.minecraft.class_243 look = flatLook(player);
        net.minecraft.class_243 right = new net.minecraft.class_243(-look.field_1350, 0, look.field_1352);
        // o 1º Pokémon do treinador entra à frente do jogador
        net.minecraft.class_243 pos = player.method_19538().method_1019(look.method_1021(9.0));
        PokemonEntity theirs = live.get(0).sendOut(player.method_51469(), pos, null, e -> kotlin.Unit.INSTANCE);
        if (theirs == null) {
            recall(s);
            return;
        }
        ArenaSession session = new ArenaSession(player,
            new Combatant(s.lead(), s.leadE()),
            new Combatant(live.get(0), theirs),
            s.party(), ArenaSession.Mode.TRAINER);
        session.setTrainer(name);
        // ponte com o RCT, se ativada
        if (Cfg.rctSync) {
            session.setRctMob(RctBridge.begin(player, name));
        }
        SESSIONS.put(player.method_5667(), session);
        withAlly(session, s);
        // doubles: o 2º deles entra junto
        int entered = 1;
        // If the second foe fails to spawn, entered stays 1 and that Pokémon falls back into the
        // reserve.
        if (doubles && live.size() > 1) {
            PokemonEntity t2 = live.get(1).sendOut(player.method_51469(), pos.method_1019(right.method_1021(2.5)),
                null, e -> kotlin.Unit.INSTANCE);
            if (t2 != null) {
                session.addFoe(new Combatant(live.get(1), t2));
                entered = 2;
            }
        }
        // o resto fica de reserva do treinador
        session.setFoeReserve(new ArrayList<>(live.subList(entered, live.size())));
    }

    /** PvP: sessões espelhadas para os dois jogadores. */
    public static void startPvp(net.minecraft.class_3222 a, net.minecraft.class_3222 b, boolean doubles,
                                 Pokemon choiceA, Pokemon choiceB) {
        if (SESSIONS.containsKey(a.method_5667()) || SESSIONS.containsKey(b.method_5667())) {
            return;
        }
        // Both players must share the same level object, or nothing starts.
        if (a.method_51469() != b.method_51469()) {
            return;
        }
        Side sa = prepare(a, doubles, choiceA);
        Side sb = prepare(b, doubles, choiceB);
        if (sa == null || sb == null) {
            recall(sa);
            recall(sb);
            return;
        }
        Combatant ca = new Combatant(sa.lead(), sa.leadE());
        Combatant cb = new Combatant(sb.lead(), sb.leadE());
        // The two sessions share the same Combatant objects, mirrored: A's own Pokémon is B's foe
        // and the other way round.
        ArenaSession sessionA = new ArenaSession(a, ca, cb, sa.party(), ArenaSession.Mode.PVP_HOST);
        ArenaSession sessionB = new ArenaSession(b, cb, ca, sb.party(), ArenaSession.Mode.PVP_GUEST);
        sessionA.setPeer(sessionB);
        sessionB.setPeer(sessionA);
        SESSIONS.put(a.method_5667(), sessionA);
        SESSIONS.put(b.method_5667(), sessionB);
        withAlly(sessionA, sa);
        withAlly(sessionB, sb);
    }

    /**
     * Reclama a vitória do jogador sobre um treinador; false se a mesma dupla
     * jogador/treinador já foi reclamada há menos de 12000 (na unidade de now).
     */
    private static final java.util.Map<String, Long> TRAINER_DEFEATED = new java.util.HashMap<>();

    public static boolean claimTrainer(UUID player, String name, long now) {
        String key = player + ":" + name;
        Long last = TRAINER_DEFEATED.get(key);
        // For example, with a claim at 1000, a claim at 12999 returns false and one at 13000
        // succeeds.
        if (last != null && now - last < 12_000L) {
            return false;
        }
        TRAINER_DEFEATED.put(key, now);
        return true;
    }

    /** Ação agendada — corre depois de `delay` ticks no loop. */
    public static void later(net.minecraft.server.MinecraftServer server, int delay, Runnable action) {
        // The deadline is an absolute tick: the current counter plus delay. A delay of 0 or less
        // runs on the next tick pass.
        LATER.add(new Later(server.method_3780() + delay, action));
    }

    private static final List<Later> LATER = new ArrayList<>();
    private record Later(long at, Runnable action) { }

    /** Ticker: avança as sessões e roda as ações agendadas vencidas. */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        // Iterates a copy because a session may be removed from SESSIONS while it ticks.
        for (ArenaSession session : new ArrayList<>(SESSIONS.values())) {
            session.tick();
        }
        for (int i = 0; i < LATER.size(); ) {
            Later l = LATER.get(i);
            // The list size is re-read on every pass, so an action that schedules another already
            // due runs in this same pass.
            if (server.method_3780() >= l.at()) {
                // Removed before running, so an action that throws is never retried.
                LATER.remove(i);
                try {
                    l.action().run();
                } catch (Throwable ignored) {
                    // ação agendada falhou — não derruba o ticker
                }
            } else {
                i++;
            }
        }
    }

    /** Encerra todas as sessões. */
    public static void endAll(String reason) {
        // Iterates a copy because ending a session may remove it from SESSIONS.
        for (ArenaSession session : new ArrayList<>(SESSIONS.values())) {
            session.end(false, net.minecraft.class_2561.method_43470(reason));
        }
    }

    private ArenaManager() {
    }

    private record Side(List<Pokemon> party, Pokemon lead, PokemonEntity leadE,
                        Pokemon second, PokemonEntity secondE) {
    }
}
