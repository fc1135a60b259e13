/*
 * Handles setip. A player with iplogin.setip who gives their current password as the only argument
 * has the .ip entry under their name replaced with the address they are connected from. The file
 * is written at once. Both files are reloaded at the start of each call, so fsave writes the
 * in-memory copy that holds the change. Other argument counts get badformat, and a wrong password
 * gets badpassword.
 */
package cz.belvador.iplogin.commands;

import java.io.File;
import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class SETIP_CMD implements CommandExecutor{
	File users = new File("plugins" + File.separator + "IPLogin" + File.separator + "userdata.yml");
    FileConfiguration ucfg = YamlConfiguration.loadConfiguration(users);
    File messages = new File("plugins" + File.separator + "IPLogin" + File.separator + "messages.yml");
    FileConfiguration mcfg = YamlConfiguration.loadConfiguration(messages);

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		mcfg = YamlConfiguration.loadConfiguration(messages);
		ucfg = YamlConfiguration.loadConfiguration(users);
		if(!(sender instanceof Player)){
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',(mcfg.getString("prefix")) + " " + ChatColor.translateAlternateColorCodes('&', mcfg.getString("not_for_console"))));
            return true;
		}else{
			Player p = (Player) sender;
			if (p.hasPermission("iplogin.setip")){
				if(args.length == 1){
					// Example: with stored password abc, /setip abc matches, while /setip ABC
					// fails because equals is case-sensitive. A player with no entry gets null
					// from getString, so the check fails.
					if(args[0].equals(ucfg.getString(p.getName() + ".password"))){
						ucfg.set(p.getName() + ".ip", p.getAddress().getAddress().getHostAddress());
						// Must come after set and before the reload below, or the new IP would be
						// dropped.
						fsave();
						p.sendMessage(ChatColor.translateAlternateColorCodes('&',mcfg.getString("prefix") + " " + ChatColor.translateAlternateColorCodes('&', mcfg.getString("ipchanged") + " " + p.getAddress().getAddress().getHostAddress())));
						// Re-read so the field mirrors the file just written.
						ucfg = YamlConfiguration.loadConfiguration(users);
					}else{
						p.sendMessage(ChatColor.translateAlternateColorCodes('&',mcfg.getString("prefix") + " " + ChatColor.translateAlternateColorCodes('&', mcfg.getString("badpassword"))));
					}
				}else{
					p.sendMessage(ChatColor.translateAlternateColorCodes('&',mcfg.getString("prefix") + " " + ChatColor.translateAlternateColorCodes('&', mcfg.getString("badformat"))));
				}	
			}else{
				p.sendMessage(ChatColor.translateAlternateColorCodes('&',mcfg.getString("prefix")) + " " + ChatColor.translateAlternateColorCodes('&', mcfg.getString("noperms")));
			}
		}
		return true;
	}
	/**
	 * Writes the current ucfg to userdata.yml. A failed write is only printed.
	 */
	public void fsave() {
		try {
			ucfg.save(users);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
