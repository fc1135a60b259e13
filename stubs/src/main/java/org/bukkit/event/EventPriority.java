// Stand-in for the Bukkit server API: how early a handler hears of an event.
package org.bukkit.event;

public enum EventPriority {
	/**
	 * Only HIGH; Bukkit's runs from LOWEST to MONITOR.
	 */
	HIGH
}
