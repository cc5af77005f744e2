// Stand-in for Minecraft 1.21.1 (class_3222, a player on the server). Not the real code: written from the mod's calls.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        super(world, name);
        this.server = server;
    }

    public MinecraftServer method_5682() { return server; }

    public class_3218 method_51469() { return (class_3218) method_37908(); }
}
