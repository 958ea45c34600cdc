package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's EntityType: only the id that the registry knows it by. */
public record EntityType(ResourceLocation key) {
	public static EntityType of(String id) {
		return new EntityType(new ResourceLocation(id));
	}
}
