/*
 * Builds one shared menu inventory of three config-driven buttons and handles clicks in it to move
 * a player between a live rank and a standard rank. Main creates this listener after its
 * DataManager exists, registers it and calls createInventory once; its live and offline commands
 * then open the stored livegui. onClick recognizes the menu by comparing the view title with a
 * title rebuilt from config the same way as at creation, then routes by slot to go live, go
 * offline or close. Live state and pending rank-removal tasks are kept in Main's static maps,
 * keyed by the player's UUID string.
 */
package me.SyvaVia.GoLive;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Gui implements Listener {
    private final Main plugin;
    /**
     * Copied from the plugin in the constructor, so the plugin's DataManager must already exist;
     * it holds each player's stream link under livelinks.<uuid>.
     */
    public DataManager data;
    /**
     * Null until createInventory runs; this one instance is opened for every player, so all of
     * them see and click the same buttons.
     */
    public Inventory livegui;

    public Gui(Main plugin) {
        this.plugin = plugin;
        data = plugin.getDataManager();
    }

    /**
     * Reads size, title, materials, names and slots from the plugin config at call time; a later
     * config reload does not rebuild the menu. The title built here has to match the one onClick
     * builds, or clicks in the menu are ignored.
     */
    public void createInventory() {
        Inventory inv = Bukkit.createInventory(null, plugin.getConfig().getInt("settings.guisize"), Utils.chat(plugin.getConfig().getString("messages.guititle").replace("%player%", plugin.getName()).replace("%prefix%", plugin.getConfig().getString("prefix.prefix"))));

        // Go live
        final ItemStack item = new ItemStack(Material.getMaterial(plugin.getConfig().getString("settings.livebuttonmaterial")));
        // One ItemStack serves all three buttons: after each setItem its type and display name are
        // changed for the next slot.
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Utils.chat(plugin.getConfig().getString("messages.livebutton")));
        // The lore is kept on the meta, so the next two buttons carry it too.
        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add(plugin.getConfig().getString("messages.buttonlore"));
        meta.setLore(lore);
        item.setItemMeta(meta);
        inv.setItem(plugin.getConfig().getInt("settings.livebuttonslot"), item);

        // go offline
        item.setType(Material.getMaterial(plugin.getConfig().getString("settings.offlinebuttonmaterial")));
        meta = item.getItemMeta();
        meta.setDisplayName(Utils.chat(plugin.getConfig().getString("messages.offlinebutton")));
        item.setItemMeta(meta);
        inv.setItem(plugin.getConfig().getInt("settings.offlinebuttonslot"), item);

        // close gui
        item.setType(Material.getMaterial(plugin.getConfig().getString("settings.closebuttonmaterial")));
        meta = item.getItemMeta();
        meta.setDisplayName(Utils.chat(plugin.getConfig().getString("messages.closebutton")));
        item.setItemMeta(meta);
        inv.setItem(plugin.getConfig().getInt("settings.closebuttonslot"), item);

        // Assigned only after all three slots are filled.
        livegui = inv;
    }

    @EventHandler
    public void onClick(final InventoryClickEvent event) {
        final Player player = (Player) event.getWhoClicked();
        if (!plugin.getConfig().getBoolean("settings.livegui")) {
            return;
        }

        // The menu is identified only by its rendered title, rebuilt here from the current config.
        if (!event.getView().getTitle().equals(Utils.chat(plugin.getConfig().getString("messages.guititle").replace("%player%", plugin.getName()).replace("%prefix%", plugin.getConfig().getString("prefix.prefix"))))) {
            return;
        }

        if (event.getCurrentItem() == null) {
            return;
        }

        if (event.getCurrentItem().getItemMeta() == null) {
            return;
        }

        // A player without golive.live gets the no-permission message and the menu closes before
        // any slot is handled.
        if (!player.hasPermission("golive.live")) {
            player.sendMessage(Utils.chat(plugin.getConfig().getString("messages.nopermission").replace("%player%", player.getName()).replace("%prefix%", plugin.getConfig().getString("prefix.prefix"))));
            player.closeInventory();
            player.updateInventory();
            return;
        }

        // Cancelling keeps the buttons in place; a click in the player's own inventory is
        // cancelled too but does nothing else.
        event.setCancelled(true);

        if (event.getClickedInventory().getType() == InventoryType.PLAYER) {
            return;
        }

        // Go Live
        if (event.getSlot() == plugin.getConfig().getInt("settings.livebuttonslot")) {

            // Reached when the clicked slot equals settings.livebuttonslot; the UUID string keys
            // both the data file and Main's maps.
            String uuid = player.getPlayer().getUniqueId().toString();

            // Without a saved link the player is told to add one, and nothing is announced or
            // granted.
            if (!(data.getConfig().isSet("livelinks." + uuid))) {
                player.sendMessage(Utils.chat(plugin.getConfig().getString("messages.nolivelink").replace("%player%", player.getName()).replace("%prefix%", plugin.getConfig().getString("prefix.prefix"))));
                player.closeInventory();
                player.updateInventory();
                return;
            }
            String livelink = data.getConfig().getString("livelinks." + uuid);

            // Exactly one of the two broadcasts runs, chosen by settings.livemessagehover: a
            // clickable component that opens the link and shows hover text, or a plain chat line.
            if (plugin.getConfig().getBoolean("settings.livemessagehover")) {
                TextComponent hovermessage = new TextComponent(Utils.chat(plugin.getConfig().getString("messages.live").replace("%player%", player.getName()).replace("%streamlink%", livelink).replace("%prefix%", plugin.getConfig().getString("prefix.prefix"))));
                hovermessage.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, livelink));
                hovermessage.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(Utils.chat(plugin.getConfig().getString("messages.livehover").replace("%player%", player.getName()).replace("%streamlink%", livelink).replace("%prefix%", plugin.getConfig().getString("prefix.prefix"))))));
                Bukkit.getServer().spigot().broadcast(hovermessage);
            }
            if (!plugin.getConfig().getBoolean("settings.livemessagehover")) {
                Bukkit.broadcastMessage(Utils.chat(plugin.getConfig().getString("messages.live").replace("%player%", player.getName()).replace("%streamlink%", livelink).replace("%prefix%", plugin.getConfig().getString("prefix.prefix"))));
            }
            if (plugin.getConfig().getBoolean("settings.titleannouncement")) {
                player.sendTitle(Utils.chat(plugin.getConfig().getString("messages.titletext").replace("%player%", player.getName()).replace("%streamlink%", livelink).replace("%prefix%", plugin.getConfig().getString("prefix.prefix"))), Utils.chat(plugin.getConfig().getString("messages.titlesubtext").replace("%player%", player.getName()).replace("%streamlink%", livelink).replace("%prefix%", plugin.getConfig().getString("prefix.prefix"))), plugin.getConfig().getInt("settings.titlefadein"), plugin.getConfig().getInt("settings.titlestay"), plugin.getConfig().getInt("settings.titlefadeout"));
            }
            if (plugin.getConfig().getBoolean("settings.announcementsound")) {
                player.playSound(player.getLocation(), plugin.getConfig().getString("settings.sound"), (float) plugin.getConfig().getDouble("settings.soundvolume"), (float) plugin.getConfig().getDouble("settings.soundpitch"));
            }
            // The config is reloaded from disk partway through, so the hint, rank command and
            // removal delay below use the file's contents at this moment.
            plugin.reloadConfig();

            player.sendMessage(Utils.chat(plugin.getConfig().getString("messages.offlinehint").replace("%player%", player.getName()).replace("%streamlink%", livelink).replace("%prefix%", plugin.getConfig().getString("prefix.prefix"))));
            // The live rank is granted by running the configured command as the console, with
            // %player% replaced by the clicker's name.
            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), plugin.getConfig().getString("prefixes.liverank").replace("%player%", player.getName()).replace("%prefix%", plugin.getConfig().getString("prefix.prefix")));
            // Marking live and cancelling any earlier removal before a new one is scheduled keeps
            // at most one pending removal per player.
            Main.livePlayer.put(uuid, true);
            Main.cancelRankRemoval(uuid);
            plugin.reloadConfig();
            player.closeInventory();
            player.updateInventory();

            if (plugin.getConfig().getBoolean("settings.liverankautoremoval")) {
                // The delay is in seconds, and the scheduler counts ticks at 20 per second. For
                // example, a delay of 300 becomes 6000 ticks. The task captures the Player object
                // and runs even if the player has since left.
                Main.rankRemoval.put(uuid, Bukkit.getScheduler().runTaskLater(plugin, new Runnable() {
                    @Override
                    public void run() {
                        // The standard-rank command is read from config when the task fires, not
                        // when it is scheduled.
                        Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), Utils.chat(plugin.getConfig().getString("prefixes.standardrank").replace("%player%", player.getName())));
                        Main.livePlayer.put(uuid, false);
                    }
                }, 20 * plugin.getConfig().getInt("settings.liverankremovedelay")));
            } else {
                return;
            }
            return;
        }

        // Go Offline
        if (event.getSlot() == plugin.getConfig().getInt("settings.offlinebuttonslot")) {
            // Mirrors the /offline command: the standard-rank command runs, live state becomes
            // false and any pending removal is cancelled, so an old timer cannot fire afterwards.
            String uuid = player.getPlayer().getUniqueId().toString();
            player.sendMessage(Utils.chat(plugin.getConfig().getString("messages.offline").replace("%player%", player.getName()).replace("%prefix%", plugin.getConfig().getString("prefix.prefix"))));
            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), plugin.getConfig().getString("prefixes.standardrank").replace("%player%", player.getName()).replace("%prefix%", plugin.getConfig().getString("prefix.prefix")));
            Main.livePlayer.put(uuid, false);
            Main.cancelRankRemoval(uuid);
            player.closeInventory();
            player.updateInventory();
            return;
        }

        // Close
        if (event.getSlot() == plugin.getConfig().getInt("settings.closebuttonslot")) {
            // The close button only closes the menu and changes no state.
            player.closeInventory();
            player.updateInventory();
            return;
        }

    }
}
