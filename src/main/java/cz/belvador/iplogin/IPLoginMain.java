/*
 * Sets up the plugin when it is enabled. It first makes sure messages.yml holds a prefix, writing
 * the default texts if that key is missing. It then registers the player listener and the
 * executors for getpassword, setpassword and setip. Both YAML files live under plugins/IPLogin and
 * are loaded into fields when the object is built. saveFiles reloads both files from disk and
 * writes them back, and it runs at start, after registration and on disable.
 */
package cz.belvador.iplogin;

import cz.belvador.iplogin.commands.GETPASSWORD_CMD;
import cz.belvador.iplogin.commands.SETIP_CMD;
import cz.belvador.iplogin.commands.SETPASSWORD_CMD;
import cz.belvador.iplogin.listeners.PlayerListener;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class IPLoginMain extends JavaPlugin {

	
	    
	    /**
	     * userdata.yml holds one entry per player name, with .ip and .password children that the
	     * command classes read and write.
	     */
	    File users = new File("plugins" + File.separator + "IPLogin" + File.separator + "userdata.yml");
	    FileConfiguration ucfg = YamlConfiguration.loadConfiguration(users);
	    File messages = new File("plugins" + File.separator + "IPLogin" + File.separator + "messages.yml");
	    FileConfiguration mcfg = YamlConfiguration.loadConfiguration(messages);
		public void onEnable(){
			saveFiles();
			// A missing prefix is taken to mean the defaults were never written. They are saved
			// and the method returns before registration, so the listener and commands are
			// registered only on an enable where the prefix already exists.
			if(mcfg.getString("prefix") == null){
				addDefaultMessages();
				try {
					mcfg.save(messages);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
			PluginManager pm = this.getServer().getPluginManager();
			pm.registerEvents(new PlayerListener(), this);
			
			this.getCommand("getpassword").setExecutor(new GETPASSWORD_CMD());
			this.getCommand("setpassword").setExecutor(new SETPASSWORD_CMD());
			this.getCommand("setip").setExecutor(new SETIP_CMD());
			
			saveFiles();
		}
		public void onDisable(){
			saveFiles();
		}
		
		/**
		 * addDefault together with copyDefaults(true) puts these keys into the saved file. Keys
		 * already present in the file keep their own values.
		 */
		public void addDefaultMessages(){
			mcfg.addDefault("prefix", "&6[&aIPLogin&6]&r");
			mcfg.addDefault("getpassword_firstlogin", "&7Welcome newbie! Your password for login is:");
			mcfg.addDefault("getpassword", "&7Your password is:");
			mcfg.addDefault("welcome_back", "&aYou have succesfully loginned, WELCOME!");
			mcfg.addDefault("badip", "&cYou dont have same IP as When you registered, type your secret password into chat:");
			mcfg.addDefault("badpassword", "&cYou have entered bad password!");
			mcfg.addDefault("error", "&cSomething went wrong.");
			mcfg.addDefault("not_for_console", "&cThis command is not for console!");
			mcfg.addDefault("getpassword-badip", "&cFirst you need to use registration IP to show your password!");
			mcfg.addDefault("noperms", "&cYou dont have permissions to do that");
			mcfg.addDefault("success", "&aSuccess!");
			mcfg.addDefault("badformat", "&cYou have entered bad format of command");
			mcfg.addDefault("ipchanged", "&aYou have successfully changed IP to:");
			mcfg.options().copyDefaults(true);
		}
		/**
		 * Replaces both fields with fresh loads from disk and writes each back, which creates the
		 * files and parent folder if they are absent. An IOException is only printed.
		 */
		public void saveFiles(){
			ucfg = YamlConfiguration.loadConfiguration(users);
			mcfg = YamlConfiguration.loadConfiguration(messages);
			try {
				mcfg.save(messages);
				ucfg.save(users);
			}catch(IOException e) {
				e.printStackTrace();
			}
		}
}
