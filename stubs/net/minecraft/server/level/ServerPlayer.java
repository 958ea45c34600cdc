package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's ServerPlayer: keeps each message it is sent and where it went. */
public final class ServerPlayer extends Player {
	public final List<String> received = new ArrayList<>();

	public ServerPlayer(double x, double y, double z) {
		super(x, y, z);
	}

	/** True puts the message on the action bar rather than in chat. */
	public void m_5661_(Component message, boolean actionBar) {
		received.add((actionBar ? "action bar: " : "chat: ") + message.text());
	}
}
