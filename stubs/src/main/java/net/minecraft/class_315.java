// Stand-in for Minecraft 1.21.1 (class_315, the game options): the vanilla key bindings the mod reads,
// the camera perspective and the field of view. Not the real code: written from the mod's calls.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Unlike the real options, which are loaded from and saved to the options file, this stub keeps
 * every binding and setting only in memory, at the defaults set here.
 */
public class class_315 {
    private static final class_3675.class_307 MOUSE = class_3675.class_307.field_1672;

    public final class_304 field_1886 = bind(new class_304("key.attack", MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay"));
    public final class_304 field_1904 = bind(new class_304("key.use", MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay"));
    public final class_304 field_1871 = bind(new class_304("key.pickItem", MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, "key.categories.gameplay"));
    public final class_304 field_1869 = bind(new class_304("key.drop", GLFW.GLFW_KEY_Q, "key.categories.inventory"));
    public final class_304 field_1831 = bind(new class_304("key.swapOffhand", GLFW.GLFW_KEY_F, "key.categories.inventory"));
    public final class_304 field_1894 = bind(new class_304("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement"));
    public final class_304 field_1881 = bind(new class_304("key.back", GLFW.GLFW_KEY_S, "key.categories.movement"));
    public final class_304 field_1913 = bind(new class_304("key.left", GLFW.GLFW_KEY_A, "key.categories.movement"));
    public final class_304 field_1849 = bind(new class_304("key.right", GLFW.GLFW_KEY_D, "key.categories.movement"));
    public final class_304 field_1903 = bind(new class_304("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement"));
    public final class_304 field_1832 = bind(new class_304("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement"));

    private final class_7172<Integer> fov = new class_7172<>(70);
    private class_5498 perspective = class_5498.field_26664;

    private static class_304 bind(class_304 k) {
        class_304.ALL.add(k);
        return k;
    }

    public class_5498 method_31044() { return perspective; }

    public void method_31043(class_5498 p) { perspective = p; }

    public class_7172<Integer> method_41808() { return fov; }
}
