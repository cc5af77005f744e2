/*
 * Each frame, after update() has run, replaces the camera's placement with ArenaCamera's rotation
 * and position whenever ArenaCamera reports itself active; otherwise the camera keeps update()'s
 * own result.
 */
package dev.gardabex.client.mixin;

import dev.gardabex.client.ArenaCamera;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraMixin {

    @Shadow protected abstract void method_19325(float yaw, float pitch);
    /**
     * These shadowed methods take yaw/pitch and x/y/z, and calling them from the injection
     * replaces what update() computed.
     */
    @Shadow protected abstract void method_19327(double x, double y, double z);

    /**
     * Place the camera directly at the arena camera's position and rotation.
     * Injected at TAIL so it overrides the placement done by update().
     */
    @Inject(method = "update", at = @At("TAIL"))
    private void gardabex$arenaCamera(class_1922 area, class_1297 focused, boolean thirdPerson,
                                          boolean inverse, float tickDelta, CallbackInfo ci) {
        if (!ArenaCamera.active()) return;
        double[] pos = ArenaCamera.position(tickDelta);
        // A null position leaves update()'s own placement for this frame, even while the arena
        // camera is active.
        if (pos == null) return;
        // Only the position call receives tickDelta; yaw and pitch are read as they stand.
        method_19325(ArenaCamera.yaw(), ArenaCamera.pitch());
        method_19327(pos[0], pos[1], pos[2]);
    }
}
