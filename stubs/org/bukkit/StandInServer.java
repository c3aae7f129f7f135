// Stand-in for the Minecraft server that hosts the plugin (see README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Runs the plugin that plugin.yml names on lines of input, and prints what players and the console see. */
public class StandInServer implements Server, PluginManager, BukkitScheduler, ConsoleCommandSender {
    final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private final List<Listener> listeners = new ArrayList<Listener>();
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
    private JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        new StandInServer().run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        // bStats keeps a thread alive, as on a real server the exit ends it.
        System.exit(0);
    }

    /** Input lines and synchronous tasks run on one main thread, until stop or the end of the input. */
    public void run(BufferedReader input) throws Exception {
        Bukkit.server = this;
        PluginDescriptionFile description = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
        for (Object name : description.getCommands().keySet()) {
            // Only the command names are registered; aliases from plugin.yml are not, unlike
            // Bukkit.
            commands.put(name.toString(), new Command() { });
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).newInstance();
        main.submit(() -> plugin.setEnabled(true)).get();
        String line;
        while ((line = input.readLine()) != null && !line.trim().equals("stop")) {
            final String typed = line.trim();
            main.submit(() -> handle(typed)).get();
        }
        main.submit(() -> plugin.setEnabled(false)).get();
        main.shutdownNow();
    }

    private void handle(String line) {
        String[] words = line.split(" +");
        try {
            if (words[0].equals("join")) {
                StandInPlayer player = players.containsKey(words[1]) ? players.get(words[1]) : new StandInPlayer(words[1]);
                player.permissions = Arrays.asList(words).subList(2, words.length);
                players.put(words[1], player);
                callEvent(new PlayerJoinEvent(player));
            } else if (words[0].equals("click")) {
                callEvent(players.get(words[1]).click(Integer.parseInt(words[2])));
            } else if (!line.isEmpty()) {
                int slash = line.indexOf('/');
                CommandSender sender = slash == 0 ? this : players.get(line.substring(0, slash).trim());
                if (!command(sender, line.substring(slash + 1))) {
                    sender.sendMessage("Unknown command");
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    private boolean command(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            return false;
        }
        // The returned boolean is dropped, so no usage text is shown; Bukkit sends the command's
        // plugin.yml usage when onCommand returns false.
        plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    private void callEvent(Object event) throws Exception {
        // Handlers run in registration order with no regard for EventHandler priority, unlike
        // Bukkit.
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    /** A command of no plugin's is printed, as a permissions plugin would run it. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (!command(sender, commandLine)) {
            System.out.println("[Dispatched] " + commandLine);
        }
        // Always true here; Bukkit returns false when no command matches the line.
        return true;
    }

    @Override
    public Server.Spigot spigot() {
        return new Server.Spigot();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        ScheduledFuture<?> future = main.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
        return () -> future.cancel(false);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        new Thread(task).start();
        return () -> { };
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[Console] " + message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    /** A chest menu, or a player's own inventory: each slot holds a copy of the item set there. */
    static class Menu implements Inventory {
        final int size;
        final String title;
        private final InventoryType type;
        private final ItemStack[] items;

        Menu(int size, String title, InventoryType type) {
            this.size = size;
            this.title = title;
            this.type = type;
            this.items = new ItemStack[size];
        }

        @Override
        public void setItem(int index, ItemStack item) {
            items[index] = item == null ? null : new ItemStack(item);
        }

        @Override
        public InventoryType getType() {
            return type;
        }

        /** TITLE: SLOT=NAME (LORE), ... */
        @Override
        public String toString() {
            List<String> slots = new ArrayList<String>();
            for (int slot = 0; slot < size; slot++) {
                if (items[slot] != null) {
                    slots.add(slot + "=" + items[slot]);
                }
            }
            return title + ": " + String.join(", ", slots);
        }
    }

    /** An offline-mode player: its UUID comes from its name, and it holds just the permissions it joined with. */
    static class StandInPlayer implements Player {
        private final String name;
        private final Menu inventory = new Menu(36, "Inventory", InventoryType.PLAYER);
        private List<String> permissions;
        private Menu menu;

        StandInPlayer(String name) {
            this.name = name;
        }

        /** A click on a raw slot of the open view: the menu's slots first, then the player's own. */
        InventoryClickEvent click(int slot) {
            Menu clicked = menu != null && slot < menu.size ? menu : inventory;
            int index = menu != null && clicked == inventory ? slot - menu.size : slot;
            return new InventoryClickEvent(this, view(), clicked, index, clicked.items[index]);
        }

        private InventoryView view() {
            final String title = menu == null ? "Crafting" : menu.title;
            return new InventoryView() {
                @Override
                public String getTitle() {
                    return title;
                }
            };
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // Only the permissions typed on join count, so plugin.yml permission defaults are not
            // applied as Bukkit applies them.
            return permissions.contains(permission);
        }

        @Override
        public Player getPlayer() {
            return this;
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public InventoryView openInventory(Inventory inventory) {
            // Only inventories made by this stub's Bukkit.createInventory pass the cast, while
            // Bukkit opens any inventory.
            menu = (Menu) inventory;
            System.out.println("[" + name + " menu] " + menu);
            return view();
        }

        @Override
        public void closeInventory() {
            if (menu != null) {
                menu = null;
                System.out.println("[" + name + " menu closed]");
            }
        }

        /**
         * Empty here; Bukkit resends the inventory to the client.
         */
        @Override
        public void updateInventory() {
        }

        @Override
        public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
            System.out.println("[" + name + " title] " + title + " / " + subtitle + " (" + fadeIn + ", " + stay + ", " + fadeOut + ")");
        }

        @Override
        public void playSound(Location location, String sound, float volume, float pitch) {
            System.out.println("[" + name + " sound] " + sound + " " + volume + " " + pitch);
        }

        @Override
        public Location getLocation() {
            // A new empty Location on each call, not the player's position as in Bukkit.
            return new Location();
        }
    }
}
