/*
 * Hooks the start of each call to the target procedure's execute and, when the slot-roll gate
 * returns true, cancels the call so its body never runs.
 */
package com.evtenor.noselfishhakari.mixin;

import com.evtenor.noselfishhakari.runtime.NoSelfishHakari;

import cursedfate.procedures.IdleDeathGambleOnEffectActiveTickProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = IdleDeathGambleOnEffectActiveTickProcedure.class, remap = false, priority = 1900)
public abstract class IdleDeathGambleOnEffectActiveTickProcedureMixin {
	@Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
	private static void noSelfishHakari$requireDomainOccupant(LevelAccessor world, double x, double y, double z,
			Entity entity, CallbackInfo ci) {
		// The passed entity is treated as the caster, so it must carry the idledeathgamble
		// DomainID itself. An entity without one never cancels.
		if (NoSelfishHakari.shouldCancelSlotRoll(world, entity)) {
			ci.cancel();
		}
	}
}
