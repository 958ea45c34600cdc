package net.minecraftforge.fml.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for Forge's Mod annotation: marks the entry class of the mod whose id it holds. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Mod {
	String value();
}
