// Stand-in for the Bukkit server API: a player or a mob.
package org.bukkit.entity;

public interface Entity {
	String getName();
}
