// Stand-in for Cobblemon (Pokemon, one Pokémon: species, level, stats, HP, moves, owner and its entity). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.entity.pokemon.effects.IllusionEffect;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class Pokemon {
    /** Ticks a fainted Pokémon stays fainted out of battle. */
    private static final int FAINT_TICKS = 6000;

    private final Species species;
    private final Ability ability;
    private final MoveSet moveSet = new MoveSet();
    private final EVs evs = new EVs();
    private final Set<String> aspects = new HashSet<>();
    private final class_2487 persistentData = new class_2487();
    private int level, experience, currentHealth, faintedTimer = -1, dmaxLevel;
    private UUID ownerUUID;
    private PokemonEntity entity;
    private boolean gmaxFactor;
    private class_1799 heldItem = class_1799.EMPTY;

    public Pokemon(Species species, int level, Ability ability) {
        this.species = species;
        this.ability = ability;
        this.level = Math.max(1, Math.min(100, level));
        this.experience = expFor(this.level);
        this.currentHealth = getMaxHealth();
    }

    public Species getSpecies() { return species; }

    /** The last species form whose aspects this Pokémon all has, else the standard form. */
    public FormData getForm() {
        FormData form = species.getForms().get(0);
        for (FormData f : species.getForms())
            if (!f.getAspects().isEmpty() && aspects.containsAll(f.getAspects())) form = f;
        return form;
    }

    public Iterable<ElementalType> getTypes() { return species.getTypes(); }

    public Ability getAbility() { return ability; }

    public MoveSet getMoveSet() { return moveSet; }

    public EVs getEvs() { return evs; }

    public Set<String> getAspects() { return aspects; }

    public class_2487 getPersistentData() { return persistentData; }

    public int getLevel() { return level; }

    public int getExperience() { return experience; }

    public int getDmaxLevel() { return dmaxLevel; }

    public void setDmaxLevel(int level) { dmaxLevel = Math.max(0, Math.min(10, level)); }

    public boolean getGmaxFactor() { return gmaxFactor; }

    public void setGmaxFactor(boolean factor) { gmaxFactor = factor; }

    public class_1799 heldItem() { return heldItem; }

    /** Gives the Pokémon that item to hold; returns the one it held before. */
    public class_1799 swapHeldItem(class_1799 stack) {
        class_1799 old = heldItem;
        heldItem = stack;
        return old;
    }

    public UUID getOwnerUUID() { return ownerUUID; }

    /** Set by the party store that takes this Pokémon. */
    public void setOwnerUUID(UUID owner) { ownerUUID = owner; }

    // Stats grow with base stat, level and EVs: (2*base + EV/4) * level/100, plus level+10 for HP or 5.
    private int stat(Stat s) {
        int v = (2 * species.getBaseStat(s) + evs.get(s) / 4) * level / 100;
        return s == Stats.HP ? v + level + 10 : v + 5;
    }

    public int getMaxHealth() { return stat(Stats.HP); }

    public int getAttack() { return stat(Stats.ATTACK); }

    public int getDefence() { return stat(Stats.DEFENCE); }

    public int getSpecialAttack() { return stat(Stats.SPECIAL_ATTACK); }

    public int getSpecialDefence() { return stat(Stats.SPECIAL_DEFENCE); }

    public int getSpeed() { return stat(Stats.SPEED); }

    public int getCurrentHealth() { return currentHealth; }

    /** Kept within 0..max HP; reaching 0 faints the Pokémon and starts its fainted timer. */
    public void setCurrentHealth(int hp) {
        currentHealth = Math.max(0, Math.min(getMaxHealth(), hp));
        if (currentHealth == 0 && faintedTimer < 0) faintedTimer = FAINT_TICKS;
    }

    public boolean isFainted() { return currentHealth <= 0; }

    public int getFaintedTimer() { return faintedTimer; }

    public void setFaintedTimer(int ticks) { faintedTimer = ticks; }

    private static int expFor(int level) { return level * level * level; }

    /** Adds experience; each level reached raises max HP and heals by the same amount. */
    public AddExperienceResult addExperienceWithPlayer(class_3222 player, ExperienceSource source, int xp) {
        if (xp <= 0) return new AddExperienceResult();
        int oldMax = getMaxHealth();
        experience += xp;
        while (level < 100 && experience >= expFor(level + 1)) level++;
        if (!isFainted()) setCurrentHealth(currentHealth + getMaxHealth() - oldMax);
        return new AddExperienceResult();
    }

    /** This Pokémon's entity in the world, or null when it is not sent out. */
    public PokemonEntity getEntity() { return entity; }

    /** Called by the entity when it leaves the world. */
    public void clearEntity(PokemonEntity e) { if (entity == e) entity = null; }

    /**
     * Spawns this Pokémon's entity at the position; null if the world refused it. The illusion is
     * not modelled (always null in the mod's calls).
     */
    public PokemonEntity sendOut(class_3218 level, class_243 position, IllusionEffect illusion,
                                 Function1<PokemonEntity, Unit> mutation) {
        PokemonEntity e = new PokemonEntity(level, this);
        e.method_5814(position.field_1352, position.field_1351, position.field_1350);
        mutation.invoke(e);
        if (!level.method_8649(e)) return null;
        entity = e;
        return e;
    }
}
