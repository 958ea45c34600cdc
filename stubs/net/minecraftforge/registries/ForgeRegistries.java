package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/** Stand-in for Forge's registries: the entity type registry, which knows each type's id. */
public final class ForgeRegistries {
	public static final EntityTypes ENTITY_TYPES = new EntityTypes();

	public static final class EntityTypes {
		public ResourceLocation getKey(EntityType type) {
			return type.key();
		}
	}
}
