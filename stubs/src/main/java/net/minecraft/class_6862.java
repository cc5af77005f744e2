// Stand-in for Minecraft 1.21.1 (class_6862, a tag key: a named group). Not the real code: written from the mod's calls.
package net.minecraft;

public record class_6862(class_2960 id) {}
