package cursedfate.procedures;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Stand-in for the other mod's slot-roll procedure: its body only records that it ran. */
public final class IdleDeathGambleOnEffectActiveTickProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		((ServerLevel) world).ran.add("slot roll");
	}
}
