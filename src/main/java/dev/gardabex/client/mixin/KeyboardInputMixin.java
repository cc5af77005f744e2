/*
 * After each input tick, overwrites two numeric fields with 0 and six flags with false while
 * ArenaCamera is active, so anything reading this input afterwards sees no movement for that tick.
 */
package dev.gardabex.client.mixin;

import dev.gardabex.client.ArenaCamera;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Zero every keyboard movement input while the battle arena camera is active,
 * so the player's body does not move client-side.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_743.class)
public abstract class KeyboardInputMixin extends class_744 {

    /**
     * TAIL placement is needed because these writes must replace what tick() just derived from
     * held keys; injected earlier, tick() would overwrite them.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void gardabex$freeze(boolean slowDown, float slowDownFactor, CallbackInfo ci) {
        if (!ArenaCamera.active()) return;
        this.field_3905 = 0;
        this.field_3907 = 0;
        this.field_3910 = false;
        this.field_3909 = false;
        this.field_3908 = false;
        this.field_3906 = false;
        this.field_3904 = false;
        this.field_3903 = false;
    }
}
