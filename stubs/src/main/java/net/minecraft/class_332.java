// Stand-in for Minecraft 1.21.1 (class_332, the draw context): records every fill, border and text
// in lists instead of drawing. Not the real code: written from the mod's calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public record Fill(int x1, int y1, int x2, int y2, int color) {}
    public record Border(int x, int y, int w, int h, int color) {}
    public record Text(String text, int x, int y, int color, boolean shadow) {}

    public final List<Fill> fills = new ArrayList<>();
    public final List<Border> borders = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    private final int width, height;

    public class_332(int width, int height) { this.width = width; this.height = height; }

    public int method_51421() { return width; }

    public int method_51443() { return height; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) { fills.add(new Fill(x1, y1, x2, y2, color)); }

    public void method_49601(int x, int y, int w, int h, int color) { borders.add(new Border(x, y, w, h, color)); }

    /** Returns the x where the text ends. */
    public int method_51433(class_327 tr, String s, int x, int y, int color, boolean shadow) {
        texts.add(new Text(s, x, y, color, shadow));
        return x + tr.method_1727(s);
    }

    /** Text centred on x, with a shadow. */
    public void method_25300(class_327 tr, String s, int x, int y, int color) {
        method_51433(tr, s, x - tr.method_1727(s) / 2, y, color, true);
    }
}
