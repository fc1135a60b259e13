// Stand-in for the Bukkit server API: a connected player.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
	boolean hasPermission(String permission);

	InetSocketAddress getAddress();
}
