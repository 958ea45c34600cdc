package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceLocation: a namespace and a path, under the names the code calls. */
public record ResourceLocation(String m_135827_, String m_135815_) {
	/** Parses "namespace:path". */
	public ResourceLocation(String id) {
		// An id without a colon throws here; Minecraft reads it as the minecraft namespace.
		this(id.split(":")[0], id.split(":")[1]);
	}
}
