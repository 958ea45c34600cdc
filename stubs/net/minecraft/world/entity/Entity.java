/*
 * Holds a fixed position, a random UUID, string tag data and a removed flag; its box is a single
 * point, and its distance is squared.
 */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft's Entity: a type, a position, an id, tag data and a removed mark. */
public class Entity {
	private final EntityType type;
	private final UUID uuid = UUID.randomUUID();
	private final CompoundTag persistentData = new CompoundTag();
	private final double x, y, z;
	private boolean removed;

	public Entity(EntityType type, double x, double y, double z) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public CompoundTag getPersistentData() {
		return persistentData;
	}

	public AABB m_20191_() {
		return new AABB(x, y, z, x, y, z);
	}

	public UUID m_20148_() {
		return uuid;
	}

	public String m_20149_() {
		return uuid.toString();
	}

	public double m_20280_(Entity other) {
		double dx = x - other.x, dy = y - other.y, dz = z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double m_20185_() {
		return x;
	}

	public double m_20186_() {
		return y;
	}

	public double m_20189_() {
		return z;
	}

	public boolean m_6084_() {
		return !removed;
	}

	public boolean m_213877_() {
		return removed;
	}

	public EntityType m_6095_() {
		return type;
	}

	public void m_146870_() {
		removed = true;
	}
}
