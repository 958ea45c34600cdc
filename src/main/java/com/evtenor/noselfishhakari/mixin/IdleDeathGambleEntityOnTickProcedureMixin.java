/*
 * Runs at the start of each call to the target procedure's execute and skips the whole call when
 * the runtime gate, starting from the passed entity, finds the nearest Idle Death Gamble domain
 * without another living occupant.
 */
package com.evtenor.noselfishhakari.mixin;

import com.evtenor.noselfishhakari.runtime.NoSelfishHakari;

import cursedfate.procedures.IdleDeathGambleEntityOnTickProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = IdleDeathGambleEntityOnTickProcedure.class, remap = false, priority = 1900)
public abstract class IdleDeathGambleEntityOnTickProcedureMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void noSelfishHakari$requireDomainOccupant(LevelAccessor world, double x, double y, double z,
			Entity entity, CallbackInfo ci) {
		// The gate itself removes nearby rolling visuals and may warn the owner before returning
		// true. Cancelling only stops this procedure's own body.
		if (NoSelfishHakari.shouldCancelRollingVfx(world, entity)) {
			ci.cancel();
		}
	}
}
