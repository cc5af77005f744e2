// Stand-in for Minecraft 1.21.1 (class_1282, a source of damage, with the tags of its kind).
// Not the real code: written from the mod's calls.
package net.minecraft;

import java.util.Set;

public class class_1282 {
    private final Set<class_6862> tags;

    public class_1282(class_6862... tags) { this.tags = Set.of(tags); }

    public boolean method_48789(class_6862 tag) { return tags.contains(tag); }
}
