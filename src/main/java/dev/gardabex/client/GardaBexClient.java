package dev.gardabex.client;

import dev.gardabex.net.Net;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * Client side. Camera-relative movement via {@link ArenaCamera}, hotkeys,
 * the battle HUD ({@link BattleHud} / {@link BattleCursorScreen}) and a custom
 * Pokémon picker ({@link BagScreen}).
 */
@Environment(EnvType.CLIENT)
public class GardaBexClient implements ClientModInitializer {

    /**
     * Set only by the Hud packet handler and by disconnect. Its active flag decides whether the
     * arena camera runs and whether the tick handlers act.
     */
    static Net.Hud state = Net.Hud.inactive();
    /**
     * Index i is sent as move slot i. keyLabel reads this array, so a slot outside 0-3 throws.
     */
    private static final class_304[] MOVE_KEYS = new class_304[4];
    static Net.BagList bag = Net.BagList.empty();

    private static class_304 swapNext, swapPrev, lockKey, cursorKey, bagKey,
            camKey, ballKey, megaKey, dynamaxKey;

    @Override
    public void onInitializeClient() {
        int[] defaults = {GLFW.GLFW_KEY_Z, GLFW.GLFW_KEY_X, GLFW.GLFW_KEY_C, GLFW.GLFW_KEY_V};
        for (int i = 0; i < 4; i++) {
            MOVE_KEYS[i] = KeyBindingHelper.registerKeyBinding(new class_304(
                    "key.gardabex.move" + (i + 1), defaults[i], "category.gardabex"));
        }
        swapNext = KeyBindingHelper.registerKeyBinding(new class_304("key.gardabex.swap_next", GLFW.GLFW_KEY_R, "category.gardabex"));
        swapPrev = KeyBindingHelper.registerKeyBinding(new class_304("key.gardabex.swap_prev", GLFW.GLFW_KEY_G, "category.gardabex"));
        lockKey  = KeyBindingHelper.registerKeyBinding(new class_304("key.gardabex.lock",  GLFW.GLFW_KEY_Q, "category.gardabex"));
        cursorKey= KeyBindingHelper.registerKeyBinding(new class_304("key.gardabex.cursor", GLFW.GLFW_KEY_LEFT_ALT, "category.gardabex"));
        camKey   = KeyBindingHelper.registerKeyBinding(new class_304("key.gardabex.camera", GLFW.GLFW_KEY_H, "category.gardabex"));
        bagKey   = KeyBindingHelper.registerKeyBinding(new class_304("key.gardabex.bag",   GLFW.GLFW_KEY_B, "category.gardabex"));
        // Keep Cobblemon's canceled-action battle message out of chat.
        ClientReceiveMessageEvents.ALLOW_GAME.register(
                (message, overlay) -> !isCanceledBattleMessage(message));
        megaKey  = KeyBindingHelper.registerKeyBinding(new class_304("key.gardabex.mega", GLFW.GLFW_KEY_M, "category.gardabex"));
        dynamaxKey=KeyBindingHelper.registerKeyBinding(new class_304("key.gardabex.dynamax", GLFW.GLFW_KEY_K, "category.gardabex"));
        ballKey  = KeyBindingHelper.registerKeyBinding(new class_304("key.gardabex.ball", GLFW.GLFW_KEY_N, "category.gardabex"));

        // The bag list is replaced whole on each packet and is never cleared here. BagScreen may
        // show the previous list until a reply to RequestBag arrives.
        ClientPlayNetworking.registerGlobalReceiver(Net.BagList.ID, (p, ctx) -> bag = p);
        ClientPlayNetworking.registerGlobalReceiver(Net.Hud.ID, (h, ctx) -> {
            class_310 mc = class_310.method_1551();
            // Read before state is overwritten, so the camera only reacts when the active flag
            // changes.
            boolean was = state.active();
            state = h;
            // Begin and end run only when the flag flips. Aiming runs only on later packets while
            // active and locked, so the packet that starts a battle does not also aim the camera.
            if (h.active() && !was) ArenaCamera.begin(mc);
            else if (!h.active() && was) ArenaCamera.end(mc);
            else if (h.active() && h.locked()) ArenaCamera.lockToward(h.foeBearing(), h.foePitch());
        });
        // Reset on disconnect so the next connection starts inactive and the camera is not left
        // running.
        ClientPlayConnectionEvents.DISCONNECT.register((h, mc) -> {
            if (state.active()) ArenaCamera.end(mc);
            state = Net.Hud.inactive();
        });

        // While the battle is active, drain and release the attack, use, pick,
        // drop and swap-hands keys every tick so none of them act.
        ClientTickEvents.START_CLIENT_TICK.register(mc -> {
            // Runs at the start of the tick, so the keys are already cleared before the rest of
            // the tick reads them.
            if (!state.active() || mc.field_1724 == null) return;
            class_315 o = mc.field_1690;
            for (class_304 k : new class_304[]{o.field_1886, o.field_1904, o.field_1871,
                    o.field_1869, o.field_1831}) {
                while (k.method_1436()) {}
                k.method_23481(false);
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            if (state.active() && mc.field_1724 != null) {
                class_315 o = mc.field_1690;
                // Send the held movement direction and the camera to the server;
                // held() also reads the keys while one of our screens is open.
                float fwd = (held(mc, o.field_1894) ? 1 : 0) - (held(mc, o.field_1881) ? 1 : 0);
                float str = (held(mc, o.field_1913) ? 1 : 0) - (held(mc, o.field_1849) ? 1 : 0);
                ArenaCamera.keepPerspective(mc);
                // Sent every tick while active, even with a screen open, so movement continues
                // behind BattleCursorScreen and BagScreen.
                ClientPlayNetworking.send(new Net.MoveInput(fwd, str,
                        held(mc, o.field_1903), ArenaCamera.yaw(), ArenaCamera.pitch(),
                        ArenaCamera.distance()));

                // With a screen open these bindings are not polled here. Their presses stay queued
                // until the screen closes.
                if (mc.field_1755 == null) {
                    // Drain each key's press count so queued presses run once each.
                    for (int i = 0; i < 4; i++) while (MOVE_KEYS[i].method_1436()) perform(i);
                    while (swapNext.method_1436()) perform(5);
                    while (swapPrev.method_1436()) perform(4);
                    while (lockKey.method_1436()) perform(6);
                    while (bagKey.method_1436()) perform(7);
                    while (ballKey.method_1436()) perform(9);
                    while (megaKey.method_1436()) perform(10);
                    while (dynamaxKey.method_1436()) perform(11);
                    while (camKey.method_1436()) ArenaCamera.cycleDistance();
                    while (o.field_1832.method_1436()) perform(8); // dodge
                    while (cursorKey.method_1436()) mc.method_1507(new BattleCursorScreen());
                }
            } else if (mc.field_1755 instanceof BattleCursorScreen || mc.field_1755 instanceof BagScreen) {
                // Also reached when active but field_1724 is null. It closes our own screens so
                // they do not outlive the battle.
                mc.method_1507(null);
            }
        });

        HudRenderCallback.EVENT.register(BattleHud::render);
    }

    /** True if this key is physically held. With one of our screens open it reads GLFW
     *  directly, since the binding itself reports not pressed then; behind any other
     *  screen (the chat, a menu) no key counts as held. */
    private static boolean held(class_310 mc, class_304 k) {
        // Only keyboard-type bindings are checked while a screen is open. A key bound to a mouse
        // button reads as not held then.
        if (mc.field_1755 == null) return k.method_1434();
        if (!(mc.field_1755 instanceof BattleCursorScreen || mc.field_1755 instanceof BagScreen)) return false;
        class_3675.class_306 key = KeyBindingHelper.getBoundKeyOf(k);
        return key.method_1442() == class_3675.class_307.field_1668
                && class_3675.method_15987(mc.method_22683().method_4490(), key.method_1444());
    }

    /**
     * Ids 0-3 are moves, and any id outside 0-11 does nothing. Id 7 sends the request and opens
     * BagScreen at once, without waiting for the reply.
     */
    static void perform(int id) {
        switch (id) {
            case 0, 1, 2, 3 -> ClientPlayNetworking.send(new Net.UseMove(id));
            case 4 -> ClientPlayNetworking.send(new Net.Swap(-1));
            case 5 -> ClientPlayNetworking.send(new Net.Swap(1));
            case 6 -> ClientPlayNetworking.send(new Net.ToggleLock());
            case 7 -> { ClientPlayNetworking.send(new Net.RequestBag()); class_310.method_1551().method_1507(new BagScreen()); }
            case 8 -> ClientPlayNetworking.send(new Net.Dodge());
            case 9 -> ClientPlayNetworking.send(new Net.ThrowBall());
            case 10 -> ClientPlayNetworking.send(new Net.Mega());
            case 11 -> ClientPlayNetworking.send(new Net.Dynamax());
        }
    }

    /** Perform the action bound to the given key, if any.
     *  Returns whether the key matched one of our bindings. */
    static boolean handleHotkey(int key, int scan) {
        // Check order decides which action wins if two bindings share a key: moves first, dodge
        // last. The cursor key is not handled here and returns false.
        for (int i = 0; i < 4; i++) if (MOVE_KEYS[i].method_1417(key, scan)) { perform(i); return true; }
        if (swapNext.method_1417(key, scan)) { perform(5); return true; }
        if (swapPrev.method_1417(key, scan)) { perform(4); return true; }
        if (lockKey.method_1417(key, scan)) { perform(6); return true; }
        if (bagKey.method_1417(key, scan)) { perform(7); return true; }
        if (ballKey.method_1417(key, scan)) { perform(9); return true; }
        if (megaKey.method_1417(key, scan)) { perform(10); return true; }
        if (dynamaxKey.method_1417(key, scan)) { perform(11); return true; }
        if (camKey.method_1417(key, scan)) { ArenaCamera.cycleDistance(); return true; }
        if (class_310.method_1551().field_1690.field_1832.method_1417(key, scan)) { perform(8); return true; }
        return false;
    }

    static class_304 cursorKey() { return cursorKey; }

    static class_304 bagKey() { return bagKey; }

    static String bagLabel() { return bagKey.method_16007().getString(); }

    /** Layout-aware label of the bound key for a move (0-3) as the player defined it. */
    public static String keyLabel(int slot) {
        return MOVE_KEYS[slot].method_16007().getString();
    }

    /** Layout-aware label of the bound key for moving to the next/prev Pokémon. */
    static String swapLabel(boolean next) {
        return (next ? swapNext : swapPrev).method_16007().getString();
    }

    /** Layout-aware label of the bound key for the foe-lock toggle. */
    static String lockLabel() {
        return lockKey.method_16007().getString();
    }

    /**
     * The Cobblemon canceled-action battle message, matched by its translation
     * key, or by its English or Portuguese text.
     */
    private static boolean isCanceledBattleMessage(class_2561 t) {
        // The translation key is checked first. The text match only covers messages sent as plain
        // text, and only in these two languages.
        if (t.method_10851() instanceof class_2588 tc
                && "cobblemon.battle.error.canceled".equals(tc.method_11022())) return true;
        String s = t.getString();
        return s.contains("time and place for everything")      // EN
            || s.contains("tempo e lugar para tudo");            // PT
    }
}
