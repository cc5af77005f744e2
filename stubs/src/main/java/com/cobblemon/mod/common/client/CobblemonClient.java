// Stand-in for Cobblemon (CobblemonClient, the client side: its overlays drawn before the chat). Not the real code: written from the mod's calls.
package com.cobblemon.mod.common.client;

import net.minecraft.class_332;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    private CobblemonClient() {}

    /** Draws Cobblemon's HUD overlay (a party strip on the left edge) before the chat. */
    public void beforeChatRender(class_332 context, float partialTick) {
        int top = context.method_51443() / 2 - 60;
        context.method_25294(0, top, 22, top + 120, 0x80000000);
    }
}
