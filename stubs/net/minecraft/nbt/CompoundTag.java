package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's CompoundTag: string values only. */
public final class CompoundTag {
	private final Map<String, String> strings = new HashMap<>();

	/** A missing key reads as "", as in the game. */
	public String m_128461_(String key) {
		return strings.getOrDefault(key, "");
	}

	public void putString(String key, String value) {
		strings.put(key, value);
	}
}
