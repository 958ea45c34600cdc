package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's ServerLevel: a plain list of entities and its server. */
public final class ServerLevel implements LevelAccessor {
	/** The traces of the other mod's procedure bodies that ran here. */
	public final List<String> ran = new ArrayList<>();
	private final List<Entity> entities = new ArrayList<>();
	private final MinecraftServer server = new MinecraftServer();

	public <T extends Entity> T add(T entity) {
		entities.add(entity);
		return entity;
	}

	public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
		return entities.stream().filter(type::isInstance).map(type::cast)
				.filter(entity -> entity.m_20191_().intersects(box) && filter.test(entity)).toList();
	}

	public Entity m_8791_(UUID id) {
		return entities.stream().filter(entity -> entity.m_20148_().equals(id)).findFirst().orElse(null);
	}

	public MinecraftServer m_7654_() {
		return server;
	}
}
