package net.minecraft.world.phys;

/** Stand-in for Minecraft's axis-aligned bounding box. */
public record AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
	public AABB m_82400_(double by) {
		return new AABB(minX - by, minY - by, minZ - by, maxX + by, maxY + by, maxZ + by);
	}

	/** Touching counts, so that an entity's point-sized box on a face is found. */
	public boolean intersects(AABB other) {
		// Minecraft's intersects is strict, so boxes that only touch do not meet there.
		return minX <= other.maxX && other.minX <= maxX && minY <= other.maxY && other.minY <= maxY
				&& minZ <= other.maxZ && other.minZ <= maxZ;
	}
}
