// Stand-in for Cobblemon (PokemonEntity, a Pokémon in the world). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.api.entity.Despawner;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.effects.EffectTracker;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.class_1314;
import net.minecraft.class_1937;
import net.minecraft.class_2940;

public class PokemonEntity extends class_1314 implements com.necro.raid.dens.common.util.IRaidAccessor {
    /** Cobblemon Raid Dens' mixin (IRaidAccessor): the raid this Pokémon is the boss of, also saved in its NBT. */
    private com.necro.raid.dens.common.raids.RaidInstance crdRaid;
    @Override public void crd_setRaid(com.necro.raid.dens.common.raids.RaidInstance raid) { crdRaid = raid; }
    @Override public boolean crd_isRaidBoss() { return crdRaid != null; }
    @Override public java.util.UUID crd_getRaidId() { return crdRaid == null ? null : crdRaid.id; }
    @Override public com.necro.raid.dens.common.raids.RaidState crd_getRaidState() { return crdRaid == null ? null : crdRaid.getRaidState(); }
    @Override public net.minecraft.class_2487 method_5647(net.minecraft.class_2487 nbt) {
        super.method_5647(nbt);
        if (crdRaid != null) nbt.put("RaidId", crdRaid.id.toString());
        return nbt;
    }

    /** Ticks an unowned Pokémon lives before the default despawner removes it. */
    private static final int DESPAWN_AGE = 12000;
    public static final Companion Companion = new Companion();
    private static final class_2940<Boolean> MOVING = new class_2940<>("moving");
    private static final class_2940<PoseType> POSE_TYPE = new class_2940<>("pose_type");

    private final Pokemon pokemon;
    private final EffectTracker effects = new EffectTracker();
    private final Set<PokemonBehaviourFlag> flags = EnumSet.noneOf(PokemonBehaviourFlag.class);
    private Despawner<PokemonEntity> despawner = new Despawner<>() {
        private int since;

        @Override public void beginTracking(PokemonEntity e) { since = e.field_6012; }

        @Override public boolean shouldDespawn(PokemonEntity e) {
            return e.pokemon.getOwnerUUID() == null && e.field_6012 - since > DESPAWN_AGE;
        }
    };

    public PokemonEntity(class_1937 world, Pokemon pokemon) {
        super(world);
        this.pokemon = pokemon;
        method_5841().method_12778(MOVING, false);
        method_5841().method_12778(POSE_TYPE, PoseType.STAND);
        despawner.beginTracking(this);
    }

    public Pokemon getPokemon() { return pokemon; }

    public EffectTracker getEffects() { return effects; }

    public Despawner<PokemonEntity> getDespawner() { return despawner; }

    public void setDespawner(Despawner<PokemonEntity> d) {
        despawner = d;
        d.beginTracking(this);
    }

    public boolean getBehaviourFlag(PokemonBehaviourFlag flag) { return flags.contains(flag); }

    public void setBehaviourFlag(PokemonBehaviourFlag flag, boolean on) {
        if (on) flags.add(flag); else flags.remove(flag);
    }

    /** Takes the Pokémon back: the entity leaves the world at once, so the future is already complete. */
    public CompletableFuture<Pokemon> recallWithAnimation() {
        method_31472();
        return CompletableFuture.completedFuture(pokemon);
    }

    @Override public void method_31472() {
        super.method_31472();
        pokemon.clearEntity(this);
    }

    @Override public void method_5773() {
        super.method_5773();
        // its own update: moving only while its navigation walks it somewhere
        method_5841().method_12778(MOVING, method_5942().target != null);
        if (despawner.shouldDespawn(this)) method_31472();
    }

    /** The synced data keys of every Pokémon entity. */
    public static final class Companion {
        private Companion() {}

        public class_2940<Boolean> getMOVING() { return MOVING; }

        public class_2940<PoseType> getPOSE_TYPE() { return POSE_TYPE; }
    }
}
