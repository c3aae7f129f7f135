// Stand-in for the Bukkit API (see README).
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static StandInServer server;

    public static Server getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.players.values();
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server;
    }

    public static int broadcastMessage(String message) {
        System.out.println("[Broadcast] " + message);
        return server.players.size();
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInServer.Menu(size, title, InventoryType.CHEST);
    }

    /**
     * Fixed to false in this stub; Bukkit returns the server's configured online mode.
     */
    public static boolean getOnlineMode() {
        return false;
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static String getName() {
        return "StandInServer";
    }
}
