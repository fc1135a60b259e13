/*
 * Gates each joining player by IP address: a name seen for the first time gets its address and a
 * random ten-digit password stored in userdata.yml, a known name joining from its stored address
 * passes, and any other address puts the name in the frozen set. Every other handler reads that
 * shared set and cancels block, interaction, combat, drop, pickup and movement events for its
 * members. Chat is the way out: a frozen player's messages are hidden and compared with the stored
 * password. Message texts come from messages.yml, with the prefix and '&' colour codes translated.
 */
package cz.belvador.iplogin.listeners;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

public class PlayerListener implements Listener {
    Random random = new SecureRandom();
    int password = random.nextInt(9999);
    /**
     * Names of players locked until they pass the password check; held only in memory, and a name
     * leaves it only on a matching-IP join or a correct password typed in chat.
     */
    HashSet<String> frozen = new HashSet<String>();
    File users = new File("plugins" + File.separator + "IPLogin" + File.separator + "userdata.yml");
    FileConfiguration ucfg = YamlConfiguration.loadConfiguration(users);
    File messages = new File("plugins" + File.separator + "IPLogin" + File.separator + "messages.yml");
    FileConfiguration mcfg = YamlConfiguration.loadConfiguration(messages);


    @EventHandler(priority = EventPriority.HIGH)
    public void onJoin(PlayerJoinEvent e) throws IOException {
        // Both files are reloaded from disk on every join, so edits made to them while the server
        // runs are seen before any lookup.
        mcfg = YamlConfiguration.loadConfiguration(messages);
        ucfg = YamlConfiguration.loadConfiguration(users);
        e.setJoinMessage(null);
        Player p = e.getPlayer();
        // A name with no entry in the user file counts as a first join.
        if (ucfg.getString(p.getName()) == null) {
            mcfg = YamlConfiguration.loadConfiguration(messages);
            ucfg = YamlConfiguration.loadConfiguration(users);
            // each new player gets a password of their own
            password = 1000000000 + random.nextInt(1000000000);
            ucfg.set(p.getName() + ".ip", p.getAddress().getAddress().getHostAddress());
            ucfg.set(p.getName() + ".password", password);
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', mcfg.getString("prefix")) + " " + ChatColor.translateAlternateColorCodes('&',mcfg.getString("getpassword_firstlogin") + " " + password));
        } else if (p.getAddress().getAddress().getHostAddress().equals(ucfg.getString(p.getName() + ".ip"))) {
            // The stored IP matches the current address, so any freeze left from an earlier visit
            // is lifted.
            mcfg = YamlConfiguration.loadConfiguration(messages);
            ucfg = YamlConfiguration.loadConfiguration(users);
            frozen.remove(p.getName());
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', mcfg.getString("prefix")) + " " + ChatColor.translateAlternateColorCodes('&',mcfg.getString("welcome_back")));
        } else {
            mcfg = YamlConfiguration.loadConfiguration(messages);
            ucfg = YamlConfiguration.loadConfiguration(users);
            e.setJoinMessage(null);
            // The address differs from the stored one, so the player stays locked until the
            // password is typed in chat.
            frozen.add(p.getName());
            p.sendMessage(ChatColor.translateAlternateColorCodes('&',mcfg.getString("prefix")) + " " + ChatColor.translateAlternateColorCodes('&',mcfg.getString("badip")));
        }
        // Saving here persists the entry written for a first join.
        ucfg.save(users);
        mcfg.save(messages);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onChat(PlayerChatEvent e) {
        Player p = e.getPlayer();
        if (frozen.contains(p.getName())) {
            // Cancelled before the check, so whatever a frozen player types, the password
            // included, never reaches other players.
            e.setCancelled(true);
            // The message must match the stored password exactly as text, with no trimming.
            if (e.getMessage().equals(ucfg.getString(p.getName() + ".password"))) {
                frozen.remove(p.getName());
                p.sendMessage(ChatColor.translateAlternateColorCodes('&', mcfg.getString("prefix")) + " " + ChatColor.translateAlternateColorCodes('&',mcfg.getString("welcome_back")));
            } else {
                p.sendMessage(ChatColor.translateAlternateColorCodes('&',mcfg.getString("prefix")) + " " + ChatColor.translateAlternateColorCodes('&',mcfg.getString("badpassword")));
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlaceBlock(BlockPlaceEvent e) {
        Player p = e.getPlayer();
        if (frozen.contains(p.getName())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onBreakBlock(BlockBreakEvent e) {
        Player p = e.getPlayer();
        if (frozen.contains(p.getName())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        if (frozen.contains(p.getName())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onHit(EntityDamageByEntityEvent e) {
        Entity receiver = e.getEntity();
        Entity damager = e.getDamager();
        // Damage is cancelled when either side is a frozen player, so locked players neither deal
        // nor take hits from entities.
        if (receiver instanceof Player) {
            if (frozen.contains(receiver.getName())) {
                e.setCancelled(true);
            }
        }
        if (damager instanceof Player) {
            if (frozen.contains(damager.getName())) {
                e.setCancelled(true);
            }
        }
    }

    // Frozen players may look around but stay in place
    @EventHandler(priority = EventPriority.HIGH)
    public void onMove(PlayerMoveEvent event) {
        Player p = event.getPlayer();
        if (frozen.contains(p.getName())) {
            // Position is reset to where the move started; only the view angles from the
            // destination are kept.
            Location from = event.getFrom();
            from.setPitch(event.getTo().getPitch());
            from.setYaw(event.getTo().getYaw());
            event.setTo(event.getFrom());
            return;
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onDrop(PlayerDropItemEvent e) {
        Player p = e.getPlayer();
        if (frozen.contains(p.getName())) {
            e.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPickup(PlayerPickupItemEvent e) {
        Player p = e.getPlayer();
        if (frozen.contains(p.getName())) {
            e.setCancelled(true);
        }
    }

    /**
     * Writes both configurations back to disk; an IOException is printed rather than thrown, so
     * callers never see a failure.
     */
    public void saveFiles() {
        try {
            mcfg.save(messages);
            ucfg.save(users);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
