package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft's Player: a living entity that may be a spectator. */
public class Player extends LivingEntity {
	private static final EntityType PLAYER = EntityType.of("minecraft:player");
	private boolean spectator;

	public Player(double x, double y, double z) {
		super(PLAYER, x, y, z);
	}

	public void setSpectator(boolean spectator) {
		this.spectator = spectator;
	}

	public boolean m_5833_() {
		return spectator;
	}
}
