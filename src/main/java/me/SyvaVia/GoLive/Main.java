/*
 * Plugin entry point. On enable it creates the DataManager first, because Gui copies it in its
 * constructor, then registers join handling, starts metrics, writes the default config, makes sure
 * data.yml exists, checks for updates and builds the GUI. onCommand dispatches golive, live and
 * offline by label; live and offline either open the shared GUI or run the same go-live and
 * go-offline steps that Gui runs on a click. The static maps livePlayer and rankRemoval, keyed by
 * UUID string, are shared with Gui and record who holds the live rank and which removal task is
 * pending. On disable, online players still marked live get the standard rank back.
 */
package me.SyvaVia.GoLive;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class Main extends JavaPlugin implements Listener {

    /**
     * True after going live; false after going offline or after the timed removal. Players who
     * never went live are absent, which onDisable treats like false. It is held only in memory and
     * starts empty on each enable.
     */
    static Map<String, Boolean> livePlayer = new HashMap<String, Boolean>();
    // The pending live rank removal of each player. Going live again or offline cancels it.
    static Map<String, BukkitTask> rankRemoval = new HashMap<String, BukkitTask>();


    /**
     * Set in onEnable; the live and offline commands open its livegui.
     */
    Gui gui;
    DataManager datamanager;
    public DataManager data;
    /**
     * Returns null if called before onEnable has created the DataManager.
     */
    public DataManager getDataManager() {
        return data;
    }

    @Override
    public void onEnable() {

        //The data manager needs to be loaded before everything else. Otherwise nothing works!
        getLogger().info("----------------------------------");
        getLogger().info("     GOLIVE      ");
        getLogger().info("Author: ExampleAuthor");
        getLogger().info("");
        getLogger().info("Loading plugin...");
        getLogger().info("");
        getLogger().info("Enabling the DataManager...");
        // Must come before the Gui is created, since the Gui constructor copies this reference
        // through getDataManager.
        data = new DataManager(this);
        getLogger().info("DataManager enabled!");
        getLogger().info("");
        // Registers this class's onJoin handler; the Gui listener is registered separately further
        // down.
        Bukkit.getPluginManager().registerEvents(this, this);

        //metrics
        final int pluginId = 11803;
        // Starts bStats metrics for this plugin id; the returned object is not kept.
        Metrics metrics = new Metrics(this, pluginId);

        getLogger().info("");
        getLogger().info("Loading config...");
        // Writes the bundled config.yml only when no config file exists yet.
        saveDefaultConfig();
        getLogger().info("Config is loaded!");
        getLogger().info("");

        createDataConfig();

        getLogger().info("");
        getLogger().info("Checking for updates...");
        // The callback compares the running version with the fetched one ignoring case, so any
        // difference, older or newer, is logged as an available update.
        new UpdateChecker(this, 88288).getLatestVersion(version -> {
            if (this.getDescription().getVersion().equalsIgnoreCase(version)) {
                this.getLogger().info("Plugin is up to date!");
            } else {
                this.getLogger().info("An update is available! Please update at https://www.spigotmc.org/resources/88288/");
            }
        });

        getLogger().info("Creating GUI...");
        gui = new Gui(this);
        Bukkit.getPluginManager().registerEvents(this.gui, this);
        // createInventory reads materials, slots and the title from the config, so it has to run
        // after saveDefaultConfig.
        this.gui.createInventory();
        getLogger().info("GUI created!");
        getLogger().info("Plugin loaded!");
        getLogger().info("----------------------------------");
    }

    @Override
    public void onDisable() {


        // Only players online at shutdown are handled; those with no entry or a false entry are
        // skipped, and the rest get the standard-rank command.
        for (Player p : Bukkit.getOnlinePlayers()) {
            String uuid = p.getPlayer().getUniqueId().toString();
            if (!livePlayer.containsKey(uuid)) {
                continue;
            }
            if (!livePlayer.get(uuid)) {
                continue;
            }
            if (livePlayer.get(uuid)) {
                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), Utils.chat(getConfig().getString("prefixes.standardrank").replace("%player%", p.getName())));
            }
        }
    }

    /**
     * Removes the entry before cancelling, so a missing UUID does nothing and no cancelled task
     * stays in the map. Called before each new removal is scheduled and whenever a player goes
     * offline.
     */
    static void cancelRankRemoval(String uuid) {
        BukkitTask task = rankRemoval.remove(uuid);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Creates the data folder if needed, and when data.yml is missing has the DataManager write
     * its default file and reload it; any exception is only printed, and enabling continues.
     */
    private void createDataConfig() {
        try {
            if (!getDataFolder().exists()) {
                getDataFolder().mkdirs();
            }

            File file = new File(getDataFolder(), "data.yml");

            if (!file.exists()) {
                getLogger().info("Data.yml not found, creating!");
                data.saveDefaultConfig();
                data.reloadConfig();
            } else {
                getLogger().info("Data.yml found, loading!");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @EventHandler
    public void onJoin(final PlayerJoinEvent e) {
        final Player p = e.getPlayer();
        if (p.hasPermission("golive.admin")) {
            new UpdateChecker(this, 88288).getLatestVersion(version -> {
                if (!this.getDescription().getVersion().equalsIgnoreCase(version)) {
                    p.sendMessage(ChatColor.GRAY + "****************************************************************");
                    p.sendMessage(Utils.chat("&5&lGoLive &cis outdated!"));
                    p.sendMessage(ChatColor.RED + "Newest version: " + version);
                    p.sendMessage(ChatColor.GOLD + "Please Update Here: " + ChatColor.ITALIC + "https://www.spigotmc.org/resources/88288/");
                    p.sendMessage(ChatColor.GRAY + "****************************************************************");
                }
            });
        } else {
            return;
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (label.equalsIgnoreCase("golive")) {
            if (!(sender.hasPermission("golive.admin"))) {
                sender.sendMessage(Utils.chat(getConfig().getString("messages.noaccess").replace("%player%", sender.getName()).replace("%prefix%", getConfig().getString(Utils.chat("prefix.prefix")))));
                return true;
            }
            // With no arguments an admin gets a fixed help listing; the version it shows is
            // written here, not read from the plugin description.
            if (args.length == 0) {
                sender.sendMessage(Utils.chat("&f*********************"));
                sender.sendMessage(Utils.chat("&5&lGoLive"));
                sender.sendMessage(Utils.chat(""));
                sender.sendMessage(Utils.chat("&aVersion: &e3.9"));
                sender.sendMessage(Utils.chat("&aAuthor: &eExampleAuthor"));
                sender.sendMessage(Utils.chat(""));
                sender.sendMessage(Utils.chat("&fCommands:"));
                sender.sendMessage(Utils.chat(""));
                sender.sendMessage(Utils.chat("&e/live addlink (link)"));
                sender.sendMessage(Utils.chat("&e/live"));
                sender.sendMessage(Utils.chat("&e/offline"));
                sender.sendMessage(Utils.chat("&e/golive"));
                sender.sendMessage(Utils.chat("&e/golive reload"));
                sender.sendMessage(Utils.chat("&f*********************"));
                return true;
            }
            // Reload rereads config.yml and data.yml, but the GUI built at enable keeps its old
            // title, materials and slots.
            if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
                sender.sendMessage(Utils.chat("&aConfig.yml and Data.yml was reloaded! If your changes did not apply, please restart the server."));
                this.reloadConfig();
                this.data.reloadConfig();
                return true;
            }
        }


        // Null for console senders; the live and offline branches check instanceof before using
        // it.
        Player player = sender instanceof Player ? (Player) sender : null;
        if (label.equalsIgnoreCase("live")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(Utils.chat(getConfig().getString("messages.noaccess").replace("%player%", sender.getName()).replace("%prefix%", getConfig().getString(Utils.chat("prefix.prefix")))));
                return true;
            }
            if (!(player.hasPermission("golive.live"))) {
                sender.sendMessage(Utils.chat(getConfig().getString("messages.nopermission").replace("%player%", player.getName()).replace("%prefix%", getConfig().getString(Utils.chat("prefix.prefix")))));
                return true;
            }
            if (args.length == 0) {
                // With the GUI enabled, /live without arguments only opens the menu, and the live
                // steps run from the Gui click handler instead.
                if (getConfig().getBoolean("settings.livegui")) {
                    player.openInventory(gui.livegui);
                    return true;
                }
                String uuid = player.getPlayer().getUniqueId().toString();
                // A player who has never run addlink has no livelinks entry and only gets the
                // no-link message.
                if (!(data.getConfig().isSet("livelinks." + uuid))) {
                    player.sendMessage(Utils.chat(getConfig().getString("messages.nolivelink").replace("%player%", player.getName()).replace("%prefix%", getConfig().getString(Utils.chat("prefix.prefix")))));
                    return true;
                }
                String livelink = data.getConfig().getString("livelinks." + uuid);

                if (getConfig().getBoolean("settings.livemessagehover")) {
                    TextComponent hovermessage = new TextComponent(Utils.chat(getConfig().getString("messages.live").replace("%player%", player.getName()).replace("%streamlink%", livelink).replace("%prefix%", getConfig().getString(Utils.chat("prefix.prefix")))));
                    hovermessage.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, livelink));
                    hovermessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(Utils.chat(getConfig().getString("messages.livehover").replace("%player%", player.getName()).replace("%streamlink%", livelink).replace("%prefix%", getConfig().getString(Utils.chat("prefix.prefix")))))));
                    Bukkit.getServer().spigot().broadcast(hovermessage);
                }
                if (!getConfig().getBoolean("settings.livemessagehover")) {
                    Bukkit.broadcastMessage(Utils.chat(getConfig().getString("messages.live").replace("%player%", player.getName()).replace("%streamlink%", livelink).replace("%prefix%", getConfig().getString(Utils.chat("prefix.prefix")))));
                }
                if (getConfig().getBoolean("settings.titleannouncement")) {
                    player.sendTitle(Utils.chat(getConfig().getString("messages.titletext").replace("%player%", player.getName()).replace("%streamlink%", livelink).replace("%prefix%", getConfig().getString("prefix.prefix"))), Utils.chat(getConfig().getString("messages.titlesubtext").replace("%player%", player.getName()).replace("%streamlink%", livelink).replace("%prefix%", getConfig().getString("prefix.prefix"))), getConfig().getInt("settings.titlefadein"), getConfig().getInt("settings.titlestay"), getConfig().getInt("settings.titlefadeout"));
                }
                if (getConfig().getBoolean("settings.announcementsound")) {
                    player.playSound(player.getLocation(), getConfig().getString("settings.sound"), (float) getConfig().getDouble("settings.soundvolume"), (float) getConfig().getDouble("settings.soundpitch"));
                }
                // Reloaded from disk partway through, so the hint, rank command and removal delay
                // below use the file's contents at this point.
                this.reloadConfig();

                player.sendMessage(Utils.chat(getConfig().getString("messages.offlinehint").replace("%player%", player.getName()).replace("%streamlink%", livelink).replace("%prefix%", getConfig().getString(Utils.chat("prefix.prefix")))));
                Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), getConfig().getString("prefixes.liverank").replace("%player%", player.getName()));
                livePlayer.put(uuid, true);
                cancelRankRemoval(uuid);
                this.reloadConfig();

                // When enabled, the removal task is stored under the UUID so a later /live or
                // /offline can cancel it; inside the task the plugin is looked up through
                // Main.getPlugin. A delay setting of 600 becomes 12000 ticks.
                if (getConfig().getBoolean("settings.liverankautoremoval")) {
                    rankRemoval.put(uuid, Bukkit.getScheduler().runTaskLater(this, new Runnable() {
                        @Override
                        public void run() {
                            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), Utils.chat(Main.getPlugin(Main.class).getConfig().getString("prefixes.standardrank").replace("%player%", player.getName())));
                            livePlayer.put(uuid, false);
                        }
                    }, 20 * getConfig().getInt("settings.liverankremovedelay")));
                } else {
                    return true;
                }
                return true;
            } else {
                // With arguments, only addlink is handled; any other first argument reaches the
                // final return true with no reply.
                if (args[0].equalsIgnoreCase("addlink")) {

                    if (args.length < 2 || !args[1].contains("https://")) {
                        player.sendMessage(Utils.chat(getConfig().getString("messages.invalidlink").replace("%player%", player.getName()).replace("%prefix%", getConfig().getString(Utils.chat("prefix.prefix")))));
                        return true;
                    }
                    String livelink = args[1];
                    String uuid = player.getPlayer().getUniqueId().toString();

                    // Overwrites any earlier link for this player and saves data.yml at once, so
                    // the link survives a restart.
                    data.getConfig().set("livelinks." + uuid, livelink);
                    data.saveConfig();
                    player.sendMessage(Utils.chat(getConfig().getString("messages.linkset").replace("%player%", player.getName()).replace("%streamlink%", livelink).replace("%prefix%", getConfig().getString(Utils.chat("prefix.prefix")))));
                    return true;
                }
            }
        }
        if (label.equalsIgnoreCase("offline")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(Utils.chat(getConfig().getString("messages.noaccess").replace("%player%", sender.getName()).replace("%prefix%", getConfig().getString(Utils.chat("prefix.prefix")))));
                return true;
            }
            if (!(player.hasPermission("golive.live"))) {
                sender.sendMessage(Utils.chat(getConfig().getString("messages.nopermission").replace("%player%", player.getName()).replace("%prefix%", getConfig().getString(Utils.chat("prefix.prefix")))));
                return true;
            }
            // With the GUI enabled, /offline also just opens the menu, and the offline button does
            // the work.
            if (getConfig().getBoolean("settings.livegui")) {
                player.openInventory(gui.livegui);
                return true;
            }
            String uuid = player.getPlayer().getUniqueId().toString();
            player.sendMessage(Utils.chat(getConfig().getString("messages.offline")).replace("%player%", player.getName()).replace("%prefix%", Utils.chat(getConfig().getString("prefix.prefix"))));
            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), Utils.chat(getConfig().getString("prefixes.standardrank").replace("%player%", player.getName())));
            // The same state change as the GUI offline button: mark the player not live and drop
            // any pending removal task, so it cannot reapply the standard rank later.
            livePlayer.put(uuid, false);
            cancelRankRemoval(uuid);
            return true;
        }
        return true;
    }
}
