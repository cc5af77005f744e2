// Stand-in for Minecraft 1.21.1 (class_327, the text renderer): every character is 6 pixels wide.
// Not the real code: written from the mod's calls.
package net.minecraft;

public class class_327 {
    static final int CHAR_W = 6;

    public int method_1727(String s) { return s.codePointCount(0, s.length()) * CHAR_W; }

    /** The longest start of s that fits in maxWidth pixels. */
    public String method_27523(String s, int maxWidth) {
        int n = Math.max(0, Math.min(s.codePointCount(0, s.length()), maxWidth / CHAR_W));
        return s.substring(0, s.offsetByCodePoints(0, n));
    }
}
