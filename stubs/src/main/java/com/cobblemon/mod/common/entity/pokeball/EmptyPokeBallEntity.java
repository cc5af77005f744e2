// Stand-in for Cobblemon (EmptyPokeBallEntity, a thrown Poké Ball that tries to catch). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.entity.pokeball;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import java.util.Random;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * Flies as a projectile. On touching a wild Pokémon it starts capturing it and after SHAKE_TICKS
 * rolls the catch: (1 - 2/3 * hp/maxHp) * ball rate; a catch joins the thrower's party. On
 * touching anything else it drops as an item.
 */
public class EmptyPokeBallEntity extends class_1676 {
    private static final int SHAKE_TICKS = 40;
    private static final Random RANDOM = new Random();
    private final PokeBall pokeBall;
    private PokemonEntity capturingPokemon;
    private int shakes;

    public EmptyPokeBallEntity(PokeBall pokeBall, class_1937 world, class_1309 thrower,
                               class_1299<EmptyPokeBallEntity> type) {
        super(world);
        this.pokeBall = pokeBall;
        method_7432(thrower);
    }

    /** The Pokémon being caught, or null. */
    public PokemonEntity getCapturingPokemon() { return capturingPokemon; }

    @Override public void method_5773() {
        if (capturingPokemon != null) {
            if (++shakes >= SHAKE_TICKS) rollCatch();
            return;
        }
        class_243 from = method_19538();
        List<PokemonEntity> hit = method_37908().method_8390(PokemonEntity.class,
                method_5829().stretch(method_18798()), e -> true);
        if (!hit.isEmpty()) {
            PokemonEntity target = hit.get(0);
            if (target.getPokemon().getOwnerUUID() == null) {
                capturingPokemon = target;
                method_18799(class_243.field_1353);
            } else drop();
            return;
        }
        super.method_5773();
        if (method_24828() || field_5976 || method_19538().equals(from)) drop();
    }

    private void rollCatch() {
        Pokemon p = capturingPokemon.getPokemon();
        double chance = (1 - 2.0 / 3 * p.getCurrentHealth() / Math.max(1, p.getMaxHealth())) * pokeBall.getCatchRate();
        if (p.getOwnerUUID() == null && owner() instanceof class_3222 player && RANDOM.nextDouble() < chance
                && Cobblemon.INSTANCE.getStorage().getParty(player).add(p))
            capturingPokemon.method_31472();
        method_31472();
    }

    private void drop() {
        class_1542 item = new class_1542(method_37908(), new class_1799(pokeBall.item(), 1));
        item.method_5814(method_23317(), method_23318(), method_23321());
        method_37908().method_8649(item);
        method_31472();
    }
}
