// Stand-in for Minecraft 1.21.1 (class_1041, the game window): its size in pixels and the GUI scale.
// Not the real code: written from the mod's calls.
package net.minecraft;

public class class_1041 {
    private final int width, height, scale;

    public class_1041(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    /** The window handle (there is one window). */
    public long method_4490() { return 1L; }

    public int method_4480() { return width; }

    public int method_4507() { return height; }

    public int guiWidth() { return width / scale; }

    public int guiHeight() { return height / scale; }
}
