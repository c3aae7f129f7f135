package me.SyvaVia.GoLive;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Asks SpigotMC's version API for the latest version of a resource, off the main thread. The API's
 * address can be set with the system property golive.spigotapi.
 */
public class UpdateChecker {
    private final JavaPlugin plugin;
    private final int resourceId;

    public UpdateChecker(JavaPlugin plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    // The consumer gets the answered version. A failed lookup is logged and the consumer is not
    // called.
    public void getLatestVersion(final Consumer<String> consumer) {
        Bukkit.getScheduler().runTaskAsynchronously(this.plugin, () -> {
            // Read at each lookup, so a later change applies to the next check.
            String api = System.getProperty("golive.spigotapi", "https://api.spigotmc.org");
            // Only the first whitespace-separated word of the answer is used.
            try (InputStream inputStream = new URL(api + "/legacy/update.php?resource=" + this.resourceId).openStream(); Scanner scanner = new Scanner(inputStream)) {
                // An empty answer neither calls the consumer nor logs.
                if (scanner.hasNext()) {
                    // The consumer runs on this asynchronous thread, not the server's main thread.
                    consumer.accept(scanner.next());
                }
            } catch (IOException exception) {
                this.plugin.getLogger().info("Cannot look for updates: " + exception);
            }
        });
    }
}
