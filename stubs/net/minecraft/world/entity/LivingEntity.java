package net.minecraft.world.entity;

/** Stand-in for Minecraft's LivingEntity: the kind of entity that can occupy a domain. */
public class LivingEntity extends Entity {
	public LivingEntity(EntityType type, double x, double y, double z) {
		super(type, x, y, z);
	}
}
