package dev.gardabex.client.mixin;

import dev.gardabex.client.ArenaCamera;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Free look: while the arena camera is active, the mouse turns it instead of the own player. */
@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public abstract class EntityLookMixin {

    @Inject(method = "changeLookDirection", at = @At("HEAD"), cancellable = true)
    private void gardabex$freeLook(double dx, double dy, CallbackInfo ci) {
        if ((Object) this != class_310.method_1551().field_1724 || !ArenaCamera.active()) return;
        ArenaCamera.look(dx, dy);
        ci.cancel();
    }
}
