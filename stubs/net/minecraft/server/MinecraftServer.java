package net.minecraft.server;

/** Stand-in for Minecraft's server: only its tick counter. */
public final class MinecraftServer {
	private int tickCount;

	public int m_129921_() {
		return tickCount;
	}

	public void tick() {
		// Here it only counts, while Minecraft's tick also runs the levels.
		tickCount++;
	}
}
