// Stand-in for the Bukkit server API: a command that plugin.yml declares.
package org.bukkit.command;

public class Command {
	/**
	 * Starts null, so the command counts as unknown; Bukkit's PluginCommand defaults to its
	 * plugin.
	 */
	private CommandExecutor executor;

	public CommandExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}
}
