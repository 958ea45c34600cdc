package com.evtenor.noselfishhakari;

import net.minecraftforge.fml.common.Mod;

/**
 * Mod entry point. The mixins cancel Idle Death Gamble (idledeathgamble) slot rolls,
 * sure-hit rolls and rolling animations when no other living entity is inside the
 * owner's domain, remove the rolling VFX and warn the owning player.
 */
@Mod(NoSelfishHakariMod.MODID)
public final class NoSelfishHakariMod {
	/**
	 * Mod id; must match the id declared in the mod's metadata, or Forge will not load this class
	 * as the entry point.
	 */
	public static final String MODID = "no_selfish_hakari";
}
