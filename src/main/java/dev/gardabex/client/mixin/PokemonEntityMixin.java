package dev.gardabex.client.mixin;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import dev.gardabex.server.MoveSync;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Server side: after the entity's own update, re-apply the moving flag and pose the arena reported. */
@Mixin(PokemonEntity.class)
public abstract class PokemonEntityMixin {

    @Inject(method = "tick", at = @At("TAIL"))
    private void gardabex$moveSync(CallbackInfo ci) {
        MoveSync.apply((PokemonEntity) (Object) this);
    }
}
