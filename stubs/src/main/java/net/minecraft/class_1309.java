// Stand-in for Minecraft 1.21.1 (class_1309, a living entity: health, body/head yaw, a brain).
// Not the real code: written from the mod's calls.
package net.minecraft;

public class class_1309 extends class_1297 {
    private float health = 20f, maxHealth = 20f;
    public float bodyYaw, headYaw;
    private final class_4095<?> brain = new class_4095<>();

    public class_1309(class_1937 world) { super(world); }

    public float getHealth() { return health; }
    public float getMaxHealth() { return maxHealth; }
    public void setHealth(float h) { health = Math.max(0f, Math.min(maxHealth, h)); }
    public void setMaxHealth(float h) { maxHealth = h; setHealth(health); }

    @Override public boolean method_5805() { return super.method_5805() && health > 0; }

    public void method_5636(float yaw) { bodyYaw = yaw; }
    public void method_5847(float yaw) { headYaw = yaw; }

    /** The brain, typed for the entity asking. */
    @SuppressWarnings("unchecked")
    public <E extends class_1309> class_4095<E> method_18868() { return (class_4095<E>) brain; }
}
