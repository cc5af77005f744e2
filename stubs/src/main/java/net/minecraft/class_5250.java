// Stand-in for Minecraft 1.21.1 (class_5250, a text that can be appended to). Not the real code:
// written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    public final List<class_2561> siblings = new ArrayList<>();

    public class_5250(class_7417 content) { this.content = content; }

    @Override public class_7417 method_10851() { return content; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(content.text());
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override public class_5250 method_27661() {
        class_5250 c = new class_5250(content);
        c.siblings.addAll(siblings);
        return c;
    }

    public class_5250 method_10852(class_2561 t) {
        siblings.add(t);
        return this;
    }

    @Override public String toString() { return getString(); }
}
