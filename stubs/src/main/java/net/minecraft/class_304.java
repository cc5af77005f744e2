// Stand-in for Minecraft 1.21.1 (class_304, a key binding): its key, held state and queued presses.
// Not the real code: written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    /** Every registered binding (the options' own and the ones mods register). */
    public static final List<class_304> ALL = new ArrayList<>();

    private final String id;
    /** The group it is listed under in the controls screen. */
    public final String category;
    /** The key bound now (the player may rebind it). */
    public class_3675.class_306 bound;
    private boolean pressed;
    private int presses;

    public class_304(String id, int code, String category) { this(id, class_3675.class_307.field_1668, code, category); }

    public class_304(String id, class_3675.class_307 type, int code, String category) {
        this.id = id;
        this.category = category;
        this.bound = new class_3675.class_306(type, code);
    }

    public String id() { return id; }

    /** The key went down (queues one press) or up. */
    public void press(boolean down) {
        pressed = down;
        if (down) presses++;
    }

    public boolean method_1434() { return pressed; }

    public void method_23481(boolean pressed) { this.pressed = pressed; }

    /** Takes one queued press, if any. */
    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    public boolean method_1417(int key, int scan) {
        return bound.method_1442() == class_3675.class_307.field_1668 && bound.method_1444() == key;
    }

    public class_2561 method_16007() { return class_2561.method_43470(bound.label()); }
}
