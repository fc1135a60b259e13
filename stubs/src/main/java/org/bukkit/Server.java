// Stand-in for the Bukkit server API: a plain server that loads the plugin that plugin.yml names and plays console lines on it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface the server software implements; here it is a class whose run
 * loads the plugin, plays console lines and disables the plugin at end of input or on "stop".
 */
public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Command> commands = new HashMap<>();
	private final Map<String, OnlinePlayer> players = new HashMap<>();
	private PrintStream out;

	public static void main(String[] args) throws Exception {
		new Server().run(new BufferedReader(new InputStreamReader(System.in)), System.out);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Command getPluginCommand(String name) {
		return commands.get(name);
	}

	public void run(BufferedReader in, PrintStream out) throws Exception {
		this.out = out;
		Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
			commands.put((String) name, new Command());
		}
		plugin.init(this);
		plugin.onEnable();
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
			play(line, line.split(" "));
		}
		plugin.onDisable();
	}

	private void play(String line, String[] words) throws Exception {
		OnlinePlayer player = players.get(words.length > 1 ? words[1] : "");
		switch (words[0]) {
		case "join":
			player = players.computeIfAbsent(words[1], OnlinePlayer::new);
			// Every address gets port 25565, whereas a real player's address carries the client's
			// own port.
			player.address = new InetSocketAddress(words[2], 25565);
			String joinMessage = pluginManager.callEvent(new PlayerJoinEvent(player, words[1] + " joined the game")).getJoinMessage();
			if (joinMessage != null) {
				out.println(joinMessage);
			}
			break;
		case "chat":
			String text = line.substring(words[0].length() + words[1].length() + 2);
			if (!pluginManager.callEvent(new PlayerChatEvent(player, text)).isCancelled()) {
				out.println("<" + words[1] + "> " + text);
			}
			break;
		case "cmd":
			CommandSender sender = words[1].equals("console") ? message -> out.println("[console] " + message) : player;
			Command command = commands.get(words[2]);
			if (command == null || command.getExecutor() == null) {
				sender.sendMessage("Unknown command");
			} else {
				command.getExecutor().onCommand(sender, command, words[2], Arrays.copyOfRange(words, 3, words.length));
			}
			break;
		case "move":
			Location to = new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Float.parseFloat(words[5]), Float.parseFloat(words[6]));
			// A cancelled move event is not undone here, only getTo counts, whereas Bukkit sends a
			// cancelled mover back to getFrom.
			player.location = pluginManager.callEvent(new PlayerMoveEvent(player, player.location, to)).getTo();
			out.println(words[1] + " is at " + player.location);
			break;
		case "place":
			report(line, new BlockPlaceEvent(player));
			break;
		case "break":
			report(line, new BlockBreakEvent(player));
			break;
		case "interact":
			report(line, new PlayerInteractEvent(player));
			break;
		case "drop":
			report(line, new PlayerDropItemEvent(player));
			break;
		case "pickup":
			report(line, new PlayerPickupItemEvent(player));
			break;
		case "hit":
			report(line, new EntityDamageByEntityEvent(entity(words[1]), entity(words[2])));
			break;
		case "deny":
			player.denied.add(words[2]);
			break;
		}
	}

	private void report(String line, Event event) throws ReflectiveOperationException {
		out.println(line + (pluginManager.callEvent(event).isCancelled() ? ": cancelled" : ": allowed"));
	}

	/** A name that has not joined is a mob. */
	private Entity entity(String name) {
		return players.containsKey(name) ? players.get(name) : () -> name;
	}

	private class OnlinePlayer implements Player {
		private final String name;
		private final Set<String> denied = new HashSet<>();
		private InetSocketAddress address;
		private Location location = new Location(0, 0, 0, 0, 0);

		OnlinePlayer(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		@Override
		public boolean hasPermission(String permission) {
			// Every permission not named by a deny line is granted, without Bukkit's operator-only
			// default for undefined permissions.
			return !denied.contains(permission);
		}

		@Override
		public InetSocketAddress getAddress() {
			return address;
		}
	}
}
