package dev.gardabex.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ponte <em>reflexiva</em> para o RCT (rctmod) – dependência OPCIONAL.
 *
 * <p>Toda a interação com o RCT acontece via {@link java.lang.reflect}, resolvendo métodos por
 * nome e aridade e tornando-os acessíveis com {@link Method#setAccessible}.</p>
 *
 * <p>Chame {@link #present()} antes; todo método aqui devolve "sem efeito" se o RCT sumiu.</p>
 */
public final class RctBridge {

    private static final Logger LOG = LoggerFactory.getLogger("gardabex");

    /** Resultado real de uma luta: quem ganhou ou se ela acabou em fuga/desconexão. */
    public enum Result { WON, LOST, ABORTED }

    public static final String MOD_ID = "rctmod";

    private RctBridge() {}

    public static boolean present() {
        return FabricLoader.getInstance().isModLoaded(MOD_ID);
    }

    /** Loga só a primeira falha reflexiva, sem derrubar a batalha. */
    private static boolean warned = false;

    private static void warn(String what, Throwable t) {
        // Shared by every operation, so after the first logged failure all later ones are silent.
        if (warned) return;
        warned = true;
        LOG.warn("[gardabex] RCT: {}", what, t);
    }

    // ---------------------------------------------------------------- reflexão

    /** Cache de métodos RESOLVIDOS já acessíveis. Resolver custa reflexão, então fazemos uma vez. */
    private static final Map<String, Method> CACHE = new HashMap<>();

    /** Por NOME + aridade, subindo a hierarquia (getMethod não acha os não-públicos). */
    private static Method find(Class<?> c, String name, int argc) throws NoSuchMethodException {
        // Keyed by class, name and arity, so overloads with a different parameter count get
        // separate entries, while same-arity overloads share one slot and the first match wins.
        String key = c.getName() + "#" + name + "/" + argc;
        Method m = CACHE.get(key);
        if (m != null) return m;
        // Walks only the superclass chain: a declaration in the subclass wins over one of the same
        // name higher up, and interface methods are never searched.
        for (Class<?> k = c; k != null && m == null; k = k.getSuperclass()) {
            for (Method x : k.getDeclaredMethods()) {
                if (x.getName().equals(name) && x.getParameterCount() == argc) { m = x; break; }
            }
        }
        if (m == null) throw new NoSuchMethodException(key);
        // Made accessible before caching, so every cached Method can be invoked directly.
        m.setAccessible(true);
        CACHE.put(key, m);
        return m;
    }

    /**
     * Chama um método pelo nome (com cache). Exceções do método real saem sem o embrulho
     * {@code InvocationTargetException}.
     */
    private static Object call(Object target, String name, Object... args) throws Exception {
        try {
            // Lookup uses the target's runtime class and the argument count only; argument types
            // are never checked, so a type mismatch surfaces at invoke time.
            return find(target.getClass(), name, args.length).invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwraps so callers see the method's own exception; a cause that is an Error stays
            // wrapped in InvocationTargetException.
            throw (e.getCause() instanceof Exception ex) ? ex : e;
        }
    }

    /** {@code RCTMod.getInstance()} estático -> a API; lança se o RCT não está presente. */
    private static Object rct() throws Exception {
        Class<?> c = Class.forName("com.gitlab.srcmc.rctmod.api.RCTMod");
        return find(c, "getInstance", 0).invoke(null);
    }

    private static Object trainerManager() throws Exception {
        return call(rct(), "getTrainerManager");
    }

    /**
     * Procura um TrainerMob do RCT perto e aberto para batalha, registra a luta no TrainerManager
     * do RCT e o amarra ao jogador. Devolve a entidade-mob (para finalizarmos depois) ou null.
     */
    public static Object begin(class_3222 player, String trainerName) {
        if (!present()) return null;
        try {
            Class<?> mobCls = Class.forName("com.gitlab.srcmc.rctmod.world.entities.TrainerMob");
            @SuppressWarnings("unchecked")
            Class<class_1297> ec = (Class<class_1297>) mobCls;
            class_238 box = player.method_5829().method_1014(40.0);

            // olhamos todas e escolhemos por nome -> mais próximo
            List<class_1297> mobs = player.method_51469().method_8390(ec, box, e -> true);
            // Ranking: any name match beats any non-match, and within the same group the smaller
            // method_5858 value wins; a named mob with value 30 beats an unnamed one with value 5.
            class_1297 best = null; double bd = Double.MAX_VALUE; boolean bestNamed = false;
            for (class_1297 m : mobs) {
                if (m.method_31481()) continue;
                // The unboxing cast throws if the call yields null; that lands in the catch below
                // and nothing is registered.
                if ((boolean) call(m, "isInBattle")) continue; // já está lutando com outro
                // A null or empty trainerName marks no mob as named, so the choice falls back to
                // the smallest method_5858 value.
                boolean named = trainerName != null && !trainerName.isEmpty()
                        && m.method_5477().getString().equals(trainerName);
                double d = m.method_5858(player);
                if (named && !bestNamed) { best = m; bd = d; bestNamed = true; }
                else if (named == bestNamed && d < bd) { best = m; bd = d; }
            }
            if (best == null) return null;

            Object tm = trainerManager();
            call(tm, "addBattle", player, best); // registra a luta do lado do RCT
            // Looked up on TrainerMob itself by exact parameter type, not via find, so an
            // inherited-only declaration is not found.
            Method so = mobCls.getDeclaredMethod("setOpponent", class_1657.class);
            so.setAccessible(true);
            so.invoke(best, player);
            return best;
        } catch (Throwable t) {
            warn("não consegui registrar a luta contra o treinador", t);
            return null;
        }
    }

    /**
     * Fecha a luta: avisa o RCT do resultado real (vitória/derrota) ou, se {@code ABORTED},
     * cancela sem premiar. No aborto, também solta o TrainerMob (setOpponent(null)) para que ele
     * não fique preso ao jogador.
     */
    public static void finish(class_3222 player, Object mob, Result r) {
        // A null mob means begin found or registered nothing.
        if (mob == null) return;
        try {
            Object tm = trainerManager();
            // Fetched before any removal; rewards below are handed out on this reference after the
            // battle leaves the manager.
            Optional<?> tb = (Optional<?>) call(tm, "getBattle", player.method_5667());
            // The abort path removes the battle and releases the mob even when getBattle found
            // nothing.
            if (r == Result.ABORTED) {
                // sem prêmio: só remove a luta
                call(tm, "removeBattle", player.method_5667());
                Method so = mob.getClass().getDeclaredMethod("setOpponent", class_1657.class);
                so.setAccessible(true);
                // The cast passes one null argument; a bare null would be taken as the whole
                // varargs array.
                so.invoke(mob, (class_1657) null); // desassocia do jogador
                return;
            }
            // Without a registered battle, a win or loss changes nothing and the mob stays bound.
            if (tb.isPresent()) {
                call(tm, "removeBattle", player.method_5667());
                call(tb.get(), "distributeRewards", r == Result.WON);
            }
        } catch (Throwable t) {
            warn("falha ao entregar o resultado da luta ao RCT", t);
        }
    }

    /**
     * Estado do RCT relevante para um treinador aparecer ou NÃO aparecer, como uma lista de
     * mensagens legíveis, com avisos em destaque para o que impede o spawn.
     * Lê o estado via reflexão.
     */
    public static List<String> diagnose(class_3222 player) {
        List<String> out = new ArrayList<>();
        if (!present()) { out.add("RCT (rctmod) não está instalado."); return out; }
        try {
            Object rct = rct();
            Object tm = call(rct, "getTrainerManager");
            Object sp = call(rct, "getTrainerSpawner");
            Object cfg = call(rct, "getServerConfig");

            // Every read happens before the first line is added, so one failed read gives only the
            // error line.
            boolean reload = (boolean) call(tm, "isReloadRequired");
            boolean loading = (boolean) call(tm, "isLoading");
            int level = ((Number) call(tm, "getPlayerLevel", player)).intValue();
            int active = ((Number) call(tm, "getActivePokemon", player)).intValue();
            int mine = ((Number) call(sp, "getSpawnCount", player.method_5667())).intValue();
            int total = ((Number) call(sp, "getSpawnCount")).intValue();
            int maxPl = ((Number) call(cfg, "maxTrainersPerPlayer")).intValue();
            int maxTot = ((Number) call(cfg, "maxTrainersTotal")).intValue();
            boolean needCard = (boolean) call(cfg, "spawningRequiresTrainerCard");
            // Static method, hence the null target.
            boolean hasCard = (boolean) find(Class.forName("com.gitlab.srcmc.rctmod.world.items.TrainerCard"), "has", 1)
                    .invoke(null, player);

            String dim = player.method_51469().method_27983().method_29177().toString();
            List<?> bl = (List<?>) call(cfg, "dimensionBlacklist");
            List<?> wl = (List<?>) call(cfg, "dimensionWhitelist");

            // § codes set chat colours: c red, e yellow, a green, r reset. A pending reload
            // outranks loading.
            out.add("RCT: dados " + (reload ? "§c(recarga pendente)" : loading ? "§e(carregando)" : "§aok")
                    + "§r | nível do time: " + level + " | Pokémon aptos: " + active);
            out.add("Treinadores seus: " + mine + "/" + maxPl + " | no servidor: " + total + "/" + maxTot);
            // The blacklist is checked first; an empty whitelist allows every dimension. Entries
            // are matched by equals against the id string.
            out.add("Dimensão " + dim + ": "
                    + (bl.contains(dim) ? "§cna blacklist do RCT"
                    : !wl.isEmpty() && !wl.contains(dim) ? "§cfora da whitelist do RCT" : "§apermitida"));
            out.add("Trainer Card: " + (needCard
                    ? (hasCard ? "§aexigido e você tem" : "§cEXIGIDO e você NÃO tem no inventário")
                    : "não exigido"));

            // o que tem tudo a ver com "não aparece": avisa em destaque
            if (level <= 0) out.add("§cSem Pokémon no time: o RCT só faz NPCs aparecerem para quem tem Pokémon.");
            // Reaching the limit exactly already warns, e.g. 3/3.
            if (mine >= maxPl) out.add("§cVocê já está no limite de NPCs do RCT (maxTrainersPerPlayer). Derrote/afaste os atuais.");
            if (total >= maxTot) out.add("§cLimite total de NPCs do servidor atingido (maxTrainersTotal).");
        } catch (Throwable t) {
            out.add("§cNão consegui ler o estado do RCT (versão diferente da 0.19.x?): " + t);
        }
        return out;
    }

    /**
     * Pede ao próprio RCT para tentar spawnar um treinador junto do jogador (via
     * {@code TrainerSpawner.attemptSpawnFor}), até {@code attempts} vezes (no mínimo uma).
     * As regras de aparição ficam com o RCT. Devolve se algum treinador surgiu.
     */
    public static boolean trySpawn(class_3222 player, int attempts) {
        if (!present()) return false;
        try {
            Object sp = call(rct(), "getTrainerSpawner");
            // Resolved once, outside the loop.
            Method m = find(sp.getClass(), "attemptSpawnFor", 1);
            // Zero or negative attempts still try once; the loop stops at the first success.
            for (int i = 0; i < Math.max(1, attempts); i++) {
                if ((boolean) m.invoke(sp, player)) return true;
            }
            return false;
        } catch (Throwable t) {
            warn("falha ao pedir um spawn ao RCT", t);
            return false;
        }
    }
}
