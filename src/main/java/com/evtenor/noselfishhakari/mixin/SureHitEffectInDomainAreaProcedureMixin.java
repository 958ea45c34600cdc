/*
 * Hooks the start of the target procedure's execute and cancels the call when the sure-hit gate
 * reports that the domain's owner is alone inside it.
 */
package com.evtenor.noselfishhakari.mixin;

import com.evtenor.noselfishhakari.runtime.NoSelfishHakari;

import cursedfate.procedures.SureHitEffectInDomainAreaProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SureHitEffectInDomainAreaProcedure.class, remap = false, priority = 1900)
public abstract class SureHitEffectInDomainAreaProcedureMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void noSelfishHakari$requireDomainOccupant(LevelAccessor world, double x, double y, double z,
			Entity entity, CallbackInfo ci) {
		// Here the passed entity is the domain itself. Its owner comes from the UUID text stored
		// under CurrentDomainOwner, and an unknown owner leaves the call running.
		if (NoSelfishHakari.shouldCancelSureHitRoll(world, entity)) {
			ci.cancel();
		}
	}
}
