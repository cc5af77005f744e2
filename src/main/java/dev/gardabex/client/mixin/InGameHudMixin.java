/*
 * Cancels six HUD rendering methods at their head while ArenaCamera is active; outside the arena
 * view they run unchanged.
 */
package dev.gardabex.client.mixin;

import dev.gardabex.client.ArenaCamera;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hide parts of the vanilla in-game HUD while the battle arena camera is active. */
@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class InGameHudMixin {

    /**
     * require = 0 lets the mixin load even when some of these names are absent from the target,
     * skipping them instead of failing.
     */
    @Inject(method = {"renderHotbar", "renderStatusBars", "renderExperienceBar",
                      "renderExperienceLevel", "renderMountHealth", "renderHeldItemTooltip"},
            at = @At("HEAD"), cancellable = true, require = 0)
    private void gardabex$hideVanillaHud(CallbackInfo ci) {
        if (ArenaCamera.active()) ci.cancel();
    }
}
