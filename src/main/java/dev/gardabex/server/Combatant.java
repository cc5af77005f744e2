package dev.gardabex.server;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

/** Estado mutável em tempo real de um Pokémon durante o combate. */
public final class Combatant {

    public Pokemon pokemon;
    public PokemonEntity entity;

    // Cooldowns por slot (em ticks de servidor).
    public final long[] readyAt = new long[4];
    public final int[] cdMax = new int[4]; // Cooldown máximo aplicado (para a barra visual)
    private long gcdUntil;     // Recuperação global após qualquer ataque
    private long struggleAt;   // Cooldown próprio do Struggle

    // Status atual (sobrevive de turno para turno).
    public RtStatus status = RtStatus.NONE;
    public long statusEnd;
    public long nextDot;
    public long immuneUntil;   // Após cura: imunidade a novo status

    // Stamina de voo (0–100): gasta ao voar/subir, recupera no chão.
    public double stamina = 100.0;
    public boolean flying;
    private boolean prevJump;
    private Boolean canFlyCache;
    private Boolean swimCache;

    // Status de turnos (voláteis), medidos em ticks.
    public long confusedUntil;
    public long charmedUntil;
    public long stunUntil;       // Ações bloqueadas até este tick
    public long tauntUntil;
    public long tormentUntil;    // Repetição do último golpe bloqueada
    public long encoreUntil;
    public long disabledUntil;
    public long critUntil;
    public long regenUntil;
    public long levitateUntil;
    public long endureUntil;
    public long reflectUntil;
    public long lightUntil;
    public long tailwindUntil;
    public long safeguardUntil;
    public long mistUntil;
    public long luckyUntil;
    public long leechUntil;
    public long yawnAt;
    public long groundedUntil;   // Gravity: bloqueia o voo
    public long nextRegen;

    // Torment/Encore precisam do último golpe usado.
    public int lastSlot = -1;

    // Disable: um slot fica trancado.
    public int disabledSlot = -1;

    // HP do substitute (0 = sem).
    public int subHp;
    // Quem plantou o Leech Seed.
    public Combatant leechSeeder;
    // Tick da próxima partícula de status.
    public long statusFxAt;
    // Fim dos i-frames.
    public long iframesUntil;
    public boolean shield;
    public Pokemon mimic;             // Pokémon copiado: fornece stats e tipos
    public List<Move> mimicMoves;     // Moveset copiado pelo Transform
    public boolean imposterTried;
    // Dynamax: ativo até este tick.
    public long dmaxUntil;
    public int dmaxShield;

    // IA.
    public long aiNextAct;
    public long aiStrafeUntil;
    public long aiDodgeAt;
    public long aiTargetUntil;
    public float aiStrafe;
    public Combatant aiTarget;

    // Estágios de modificador. Índice: 0 atk, 1 def, 2 spa, 3 spd, 4 spe.
    public final int[] stages = new int[5];

    // Física de movimento + voo
    private double vy;
    private double kx, kz;           // knockback decaído
    private double hvx, hvz;         // velocidade horizontal amortecida (acel/desacel/inércia)
    private int coyote;              // ticks de "graça" após sair do chão, para o salto
    private int jumpBuf;             // buffer de pulo (ticks), para encadear saltos rápidos
    private net.minecraft.class_243 lastPos = net.minecraft.class_243.field_1353;
    private net.minecraft.class_243 vel = net.minecraft.class_243.field_1353;

    /** Velocidade real medida da entidade no último tick. */
    public net.minecraft.class_243 velocity() { return vel; }

    /**
     * Only scales the horizontal knockback; the vertical speed is left alone.
     */
    public void damp(double f) { kx *= f; kz *= f; }
    /**
     * Horizontal knockback adds up. Vertical speed is only ever raised, never lowered, so repeated
     * kicks do not stack height.
     */
    public void kick(double x, double y, double z) { kx += x; kz += z; if (y > vy) vy = y; }

    /** Velocidade de caminhada em blocos/tick, escalada pela Speed. */
    public double walkSpeed() {
        return net.minecraft.class_3532.method_15350(0.20 + spe() * 0.0010, 0.25, 0.42) * speedMult();
    }

    /**
     * Dirige o Pokémon pelo input do jogador: aceleração amortecida, salto,
     * voo, nado e giro para aimYaw (ou para a direção do movimento).
     */
    public void drive(double fx, double fz, double speed, boolean jump, float aimYaw) {
        PokemonEntity pe = entity;
        if (pe == null || pe.method_31481()) return;
        pe.method_5875(true);
        pe.method_5942().method_6340();

        // Direção do input (mundo): XZ clampado no círculo
        double ix = fx, iz = fz;
        double len = Math.sqrt(ix * ix + iz * iz);
        // Input longer than 1 is normalized so diagonals are not faster; for example (1, 1) has
        // length 1.414 and becomes (0.707, 0.707).
        if (len > 1.0) { ix /= len; iz /= len; len = 1.0; }

        boolean onGround = pe.method_24828();
        boolean inWater = pe.method_5799();
        if (inWater) speed *= swimmer() ? 1.3 : 0.85;   // nadador livre; anfíbio lento

        // Velocidade-alvo: direção do input * velocidade de caminhada, amortecida.
        double wantX = ix * speed, wantZ = iz * speed;
        // Acelera ao apertar, desacelera ao soltar; inverter a direção freia/vira mais rápido
        boolean moving = len >= 0.05;
        double accel;
        if (!moving) accel = onGround ? 0.40 : 0.07;   // inércia no ar quando solta o analógico
        else {
            // A negative dot product means the wanted velocity points against the current one, so
            // the stronger braking factor is used.
            boolean reversing = (hvx * wantX + hvz * wantZ) < 0;
            accel = onGround ? (reversing ? 0.60 : 0.46) : (reversing ? 0.18 : 0.14);
        }
        if (inWater) accel = Math.min(accel, 0.22);   // resistência da água
        if (flying) accel = 0.22;                     // inércia leve no voo
        // Each tick closes a fraction accel of the gap; for example hvx 0, want 0.3, accel 0.46
        // gives 0.138.
        hvx += (wantX - hvx) * accel;
        hvz += (wantZ - hvz) * accel;
        // Tiny leftover speed is snapped to zero, so facing and the movement report see a real
        // stop.
        if (hvx * hvx + hvz * hvz < 1e-5) { hvx = 0; hvz = 0; }

        // Salto com variação: coyote (pode pular logo após sair da borda) + buffer
        // (pulo pressionado antes de pousar sai ao pousar, encadeando seguidos).
        boolean jumpEdge = jump && !prevJump; prevJump = jump;
        // Flight needs the ability, no water, and the current tick at or past groundedUntil.
        boolean canFlyNow = canFly() && !inWater && pe.method_37908().method_8510() >= groundedUntil;
        // Touching the ground always ends flight and refills the 5-tick coyote window.
        if (onGround) { coyote = 5; if (flying) stopFlying(); } else if (coyote > 0) coyote--;
        if (jump) jumpBuf = 5; else if (jumpBuf > 0) jumpBuf--;

        // Voo: spam de pulo enquanto voa mantém/sobe; a stamina gasta e o voo cai ao zerar.
        // Subir gasta mais, pairar gasta pouco, e o chão recupera.
        if (flying) {
            stamina -= jump ? 1.5 : 0.7;
            // Stamina is floored at 0 before flight ends. On the ground it regains 1.8 per tick,
            // so going from 0 to 100 takes about 56 ticks.
            if (stamina <= 0 || inWater || !canFlyNow) { stamina = Math.max(0, stamina); stopFlying(); }
        } else {
            stamina = Math.min(100.0, stamina + (onGround ? 1.8 : 0.3));
            // The first jump off the ground uses coyote time. Flight needs a fresh press in midair
            // after coyote has run out and more than 15 stamina, and starting costs 5 more.
            if (canFlyNow && jumpEdge && !onGround && coyote == 0 && stamina > 15) startFlying();
        }

        // Eixo vertical
        if (flying) {
            // Pairando: toque sobe, solto desce devagar até o chão
            vy = jump ? Math.min(0.20, vy + 0.07) : vy + (-0.04 - vy) * 0.25;
        } else if (inWater) {
            // Na água: Space sobe; solto, flutua perto da superfície.
            double ey = pe.method_5861(net.minecraft.class_3486.field_15517);
            vy = jump ? 0.14 : net.minecraft.class_3532.method_15350((ey - pe.method_17682() * 0.55) * 0.35, -0.05, 0.12);
        } else if (jumpBuf > 0 && coyote > 0) {
            // Using up both the buffer and coyote stops a second jump on the next few ticks.
            vy = 0.52; jumpBuf = 0; coyote = 0;   // pulo (salva até 5 ticks)
        } else if (onGround && vy < 0) {
            // A small downward speed keeps the entity pressed onto the ground.
            vy = -0.03;
        } else {
            // Gravity of 0.08 with 0.98 drag, capped at a fall speed of 1.2 per tick.
            vy = Math.max(-1.2, (vy - 0.08) * 0.98);
        }

        // Knockback decai (sem teleporte)
        kx *= 0.78; kz *= 0.78;
        // Knockback under 0.003 is zeroed so the 0.78 decay does not drag on forever.
        if (Math.abs(kx) < 0.003) kx = 0;
        if (Math.abs(kz) < 0.003) kz = 0;

        // Facing: aimYaw quando dado; senão a direção do movimento.
        boolean hasAim = !Float.isNaN(aimYaw);
        double hsp = hvx * hvx + hvz * hvz > 0 ? Math.sqrt(hvx * hvx + hvz * hvz) : 0;
        // Without aim, turning needs horizontal speed above 0.03, so a nearly still Pokémon does
        // not jitter.
        if (hasAim || hsp > 0.03) {
            float want = hasAim ? aimYaw
                    : (float) Math.toDegrees(Math.atan2(-hvx, hvz));
            float cur = pe.method_36454();
            float diff = net.minecraft.class_3532.method_15393(want - cur);
            // A gap under 2 degrees snaps shut. Otherwise it turns half the gap, at most 50
            // degrees per tick; for example a gap of 120 gives 50 and a gap of 30 gives 15.
            float turn = Math.abs(diff) < 2f ? diff
                    : net.minecraft.class_3532.method_15363(diff * 0.5f, -50f, 50f);
            float next = cur + turn;
            pe.method_36456(next);
            pe.method_5636(next);
            pe.method_5847(next);
        }

        // Move de verdade (gravidade embutida via eixo vertical)
        net.minecraft.class_243 pre = pe.method_19538();
        pe.method_18799(net.minecraft.class_243.field_1353);
        pe.method_5784(net.minecraft.class_1313.field_6308,
                new net.minecraft.class_243(hvx + kx, vy, hvz + kz));
        // Measured as the actual displacement after collisions, not the requested motion.
        vel = pe.method_19538().method_1020(pre);
        // Informa se a entidade se moveu neste tick.
        double hz2 = vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350;
        // Counts as moving when horizontal displacement is above 0.02 per tick (compared squared),
        // or when it moves vertically while flying.
        MoveSync.report(pe, hz2 > 0.02 * 0.02 || (flying && Math.abs(vel.field_1351) > 0.02));
        if (pe.field_5992) vy = vy > 0 ? 0 : -0.03;   // colisão vertical (teto/chão)
        if (pe.field_5976) { hvx *= 0.5; hvz *= 0.5; }
        pe.method_18799(net.minecraft.class_243.field_1353);
        pe.field_6037 = false;
    }

    // Cooldown global (GCD) entre ataques, em ticks do servidor.
    private static final int GLOBAL_CD = 6;

    public Combatant(Pokemon pokemon, PokemonEntity entity) {
        this.pokemon = pokemon;
        this.entity = entity;
    }

    /**
     * A copied moveset takes precedence. A slot outside it returns null.
     */
    public Move move(int slot) {
        if (mimicMoves != null) return slot >= 0 && slot < mimicMoves.size() ? mimicMoves.get(slot) : null;
        return pokemon.getMoveSet().get(slot);
    }

    /**
     * While a copy is set, stats and types come from the copied Pokémon.
     */
    private Pokemon src() { return mimic != null ? mimic : pokemon; }
    public int atk() { return src().getAttack(); }
    public int def() { return src().getDefence(); }
    public int spa() { return src().getSpecialAttack(); }
    public int spd() { return src().getSpecialDefence(); }
    public int spe() { return src().getSpeed(); }
    public Iterable<ElementalType> types() { return src().getTypes(); }

    /**
     * Never negative; 0 means the slot is off cooldown.
     */
    public int cdLeft(int slot, long tick) { return (int) Math.max(0, readyAt[slot] - tick); }
    public int pp(int slot) { Move m = move(slot); return m == null ? 0 : m.getCurrentPp(); }
    public int ppMax(int slot) { Move m = move(slot); return m == null ? 0 : m.getMaxPp(); }
    public boolean hasPp(int slot) { return pp(slot) > 0; }

    public boolean canAct(long tick) {
        // An action-locking status blocks only until statusEnd. Stun is checked separately.
        return (!status.locksActions() || tick >= statusEnd) && tick >= stunUntil;
    }

    public boolean canFly() {
        if (canFlyCache == null) {
            boolean f = false;
            // Computed once and cached. Any failure counts as unable to fly, and the cache is
            // never reset afterwards.
            try { f = pokemon.getForm().getBehaviour().getMoving().getFly().getCanFly(); } catch (Throwable ignored) {}
            canFlyCache = f;
        }
        return canFlyCache;
    }

    /** Pode nadar (canSwimInWater)? Guardado em cache. */
    public boolean swimmer() {
        if (swimCache == null) {
            boolean s = false;
            try { s = pokemon.getForm().getBehaviour().getMoving().getSwim().getCanSwimInWater(); } catch (Throwable ignored) {}
            swimCache = s;
        }
        return swimCache;
    }

    private void setFlyFlag(boolean on) {
        try {
            if (entity != null) {
                entity.setBehaviourFlag(com.cobblemon.mod.common.entity.pokemon.PokemonBehaviourFlag.FLYING, on);
            }
        } catch (Throwable ignored) {}
    }

    public void startFlying() {
        flying = true;
        stamina = Math.max(0, stamina - 5);
        vy = Math.max(vy, 0.12);
        setFlyFlag(true);   // faz a animação de voo do Cobblemon tocar
    }

    public void stopFlying() {
        if (flying) { flying = false; setFlyFlag(false); }
    }

    /** O slot é permitido agora? (Disable bloqueia um; Torment a repetição; Encore força o último golpe). */
    public boolean slotAllowed(int s, long tick) {
        if (tick < disabledUntil && s == disabledSlot) return false;
        if (tick < tormentUntil && s == lastSlot) return false;  // Torment só bloqueia a repetição
        // Encore only restricts once some slot has been used (lastSlot >= 0).
        if (tick < encoreUntil && lastSlot >= 0 && s != lastSlot) return false;
        return true;
    }

    /** Pode usar o golpe agora? Taunt bloqueia golpes de categoria status. */
    public boolean ready(int slot, long tick) {
        if (!slotAllowed(slot, tick)) return false;
        if (tick < tauntUntil && slot >= 0) {
            if (MoveProfile.of(move(slot)).category.equals("status")) return false;
        }
        // Also gated by the global cooldown, so a ready slot still waits out GLOBAL_CD.
        return move(slot) != null && hasPp(slot)
                && tick >= readyAt[slot] && tick >= gcdUntil && canAct(tick);
    }

    /** Sem PP em nenhum golpe: só resta o Struggle. */
    public boolean allOutOfPp() {
        for (int i = 0; i < 4; i++) if (hasPp(i)) return false;
        return true;
    }

    public boolean canStruggle(long tick) {
        return allOutOfPp() && canAct(tick) && tick >= struggleAt && tick >= gcdUntil;
    }

    /** Ataque obrigatório com Struggle — não gasta PP, seta o cooldown próprio. */
    public void startStruggle(long tick) {
        // Uses no PP. It locks all four slots and the bar for the full Struggle cooldown.
        int cd = MoveProfile.STRUGGLE.cooldownTicks;
        struggleAt = tick + cd;
        gcdUntil = tick + GLOBAL_CD;
        // Todos os slots ficam em recuperação até o Struggle passar
        for (int i = 0; i < 4; i++) { readyAt[i] = tick + cd; cdMax[i] = cd; }
    }

    /**
     * Expects a move in the slot, with ready() as the usual gate. PP never drops below 0.
     */
    public void startCooldown(int slot, long tick) {
        lastSlot = slot;
        Move m = move(slot);
        MoveProfile mp = MoveProfile.of(m);
        cdMax[slot] = mp.cooldownTicks; // Salva o cooldown máximo para a barra visual
        readyAt[slot] = tick + mp.cooldownTicks;
        gcdUntil = tick + GLOBAL_CD;
        m.setCurrentPp(Math.max(0, m.getCurrentPp() - 1));
        m.update();
    }

    private boolean hasType(String n) {
        for (ElementalType t : types()) if (t.getName().equals(n)) return true;
        return false;
    }

    /** Imunidades reais de tipo: grama imune a pó, fogo a burn, elétrico a paralisia... */
    public boolean canInflict(RtStatus s, boolean powder, long tick) {
        // Only a Pokémon with no status, past its post-cure immunity, can receive a new one.
        if (s == RtStatus.NONE || status != RtStatus.NONE || tick < immuneUntil) return false;
        if (powder && hasType("grass")) return false;
        return switch (s) {
            case BURN -> !hasType("fire");
            case POISON -> !hasType("poison") && !hasType("steel");
            case PARALYSIS -> !hasType("electric");
            case FREEZE -> !hasType("ice");
            default -> true;
        };
    }

    public void setStatus(RtStatus s, int durTicks, long tick) {
        // The first damage-over-time tick comes 40 ticks after the status is applied.
        status = s; statusEnd = tick + durTicks; nextDot = tick + 40;
    }

    public void clearStatus(long tick) {
        // The 120-tick immunity is granted only when clearing a status that locks actions.
        if (status.locksActions()) immuneUntil = tick + 120; // imunidade temporária a novo status
        status = RtStatus.NONE;
    }

    /** Multiplicador de estágio simétrico estilo Pokémon: 2/(2-s) ou (2+s)/2. */
    public double mult(int stage) {
        int s = stages[stage];
        // Examples: stage +2 gives 2.0, -2 gives 0.5, +6 gives 4.0, -6 gives 0.25.
        return s >= 0 ? (2.0 + s) / 2.0 : 2.0 / (2.0 - s);
    }

    /** Multiplicador de velocidade: estágio de Speed, paralisia e Tailwind. */
    public double speedMult() {
        double tw = entity != null && entity.method_37908().method_8510() < tailwindUntil ? 1.5 : 1.0;
        // Example: stage 0 with paralysis and Tailwind gives 1.0 × 0.45 × 1.5 = 0.675.
        return mult(MoveEffects.SPE) * (status == RtStatus.PARALYSIS ? 0.45 : 1.0) * tw;
    }
}
