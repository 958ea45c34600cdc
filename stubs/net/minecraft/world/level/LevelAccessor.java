package net.minecraft.world.level;

/** Stand-in for Minecraft's LevelAccessor, the world type the procedures are handed. */
public interface LevelAccessor {
}
