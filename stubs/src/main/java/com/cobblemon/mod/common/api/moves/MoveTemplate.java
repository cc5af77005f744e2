// Stand-in for Cobblemon (MoveTemplate, the data of a move). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public class MoveTemplate {
    private final String name;
    private final ElementalType type;
    private final DamageCategory damageCategory;
    private final double power;
    private final int pp;

    public MoveTemplate(String name, ElementalType type, DamageCategory damageCategory, double power, int pp) {
        this.name = name;
        this.type = type;
        this.damageCategory = damageCategory;
        this.power = power;
        this.pp = pp;
    }

    public String getName() { return name; }

    public class_5250 getDisplayName() { return class_2561.method_43471("cobblemon.move." + name); }

    public ElementalType getElementalType() { return type; }

    public DamageCategory getDamageCategory() { return damageCategory; }

    public double getPower() { return power; }

    public int getMaxPp() { return pp; }

    /** A move of this template with the given PP left. */
    public Move create(int currentPp) { return new Move(this, currentPp); }
}
