/*
 * Cancels CobblemonClient.beforeChatRender at its start whenever ArenaCamera is active, so none of
 * that method's drawing runs during the arena view.
 */
package dev.gardabex.client.mixin;

import com.cobblemon.mod.common.client.CobblemonClient;

import dev.gardabex.client.ArenaCamera;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hide Cobblemon's own overlays drawn before chat rendering while the arena
 *  camera is active. */
@Environment(EnvType.CLIENT)
@Mixin(value = CobblemonClient.class, remap = false)
public abstract class CobblemonClientMixin {

    /**
     * remap = false, as on the class, because the target is Cobblemon's own method name rather
     * than a mapped game name.
     */
    @Inject(method = "beforeChatRender", at = @At("HEAD"), cancellable = true, remap = false)
    private void gardabex$hideCobblemonHud(CallbackInfo ci) {
        if (ArenaCamera.active()) ci.cancel();
    }
}
