/*
 * Drives the plugin end to end through Console. Before each test the plugins folder is wiped and
 * update lookups answer 3.9; a test may then rewrite config.yml or the API answer, start a server,
 * type console and player lines, and check the printed screen or the files on disk. Console.config
 * and Console.api must run before new Console() so that the server starts with them. Some tests
 * start a second server over the same folder to check what carries over. Typed lines run on the
 * server thread, so a test waits with await before checking anything before stop.
 */
package me.SyvaVia.GoLive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/**
 * Each job through the stand-in server. Players who go live have names of their own, as the live
 * state outlives a server.
 */
public class GoLiveTest {
    /**
     * Prefix of the plugin's messages as printed, used to match whole message lines.
     */
    private static final String PREFIX = "§5§lGoLive §8> ";

    /**
     * clean removes the whole plugins folder, bStats included, so every test starts without
     * config.yml or data.yml. UpdateChecker reads the property on each lookup, so a later
     * Console.api call in a test replaces the 3.9 answer.
     */
    @Before
    public void newServer() throws Exception {
        Console.clean();
        Console.api("3.9");
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(new File(Console.FOLDER, file).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Used to edit a file on disk while the server is running.
     */
    private static void write(String file, String text) throws Exception {
        Files.write(new File(Console.FOLDER, file).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    // Server start and stop

    @Test
    public void startCreatesItsFilesAndKeepsStoredLinks() throws Exception {
        Console console = new Console();
        console.type("join Amy golive.live", "Amy /live addlink https://example.tv/amy");
        // type only writes into the pipe and returns, so the test waits for the confirmation
        // before reading data.yml, which could otherwise be read before the save.
        console.await("[Amy] " + PREFIX + "§aYour stream link is now §ehttps://example.tv/amy", 1);
        assertTrue(read("data.yml").contains("https://example.tv/amy"));
        String out = console.stop();
        assertTrue(out.contains("[GoLive] Author: ExampleAuthor"));
        // clean removed the folder, so the first start creates data.yml and the second start below
        // finds it.
        assertTrue(out.contains("[GoLive] Data.yml not found, creating!"));
        assertTrue(new File(Console.FOLDER, "config.yml").exists());
        assertTrue(new File("plugins/bStats/config.yml").exists());

        console = new Console();
        console.type("join Amy golive.live", "Amy /live");
        out = console.stop();
        assertTrue(out.contains("[GoLive] Data.yml found, loading!"));
        assertTrue(out.contains("(click: https://example.tv/amy, hover: §7Click to watch Amy)"));
    }

    @Test
    public void stopGivesTheStandardRankBackToPlayersStillLive() throws Exception {
        Console console = new Console();
        console.type("join Eve golive.live", "Eve /live addlink https://example.tv/eve", "Eve /live",
                "join Fay golive.live", "Fay /live addlink https://example.tv/fay", "Fay /live", "Fay /offline",
                "join Gus golive.live");
        // Eve is still live at stop, Fay went live and then offline, and Gus never went live. The
        // expected counts are 1, 1 and 0: Fay's one removal comes from /offline, so stop must not
        // remove it again, and Eve's comes from stop alone.
        console.stop();
        assertEquals(1, console.count("[Dispatched] lp user Eve parent remove live"));
        assertEquals(1, console.count("[Dispatched] lp user Fay parent remove live"));
        assertEquals(0, console.count("Gus parent"));
    }

    // Commands

    @Test
    public void goliveListsTheCommandsToAdminsAndTheConsoleOnly() throws Exception {
        Console console = new Console();
        console.type("join Ann golive.admin", "Ann /golive", "join Bob golive.live", "Bob /golive", "/golive");
        String out = console.stop();
        assertTrue(out.contains("[Ann] §e/golive reload"));
        assertTrue(out.contains("[Console] §e/golive reload"));
        assertTrue(out.contains("[Bob] " + PREFIX + "§cYou have no access to this command."));
    }

    @Test
    public void reloadReadsTheEditedFiles() throws Exception {
        Console console = new Console();
        console.type("join Cy golive.live", "Cy /live addlink https://example.tv/cy");
        console.await("[Cy] " + PREFIX + "§aYour stream link", 1);
        // Both files change on disk while the server runs, so the hover text and link expected at
        // the end only appear if /golive reload rereads both.
        write("config.yml", read("config.yml").replace("Click to watch", "Edited"));
        write("data.yml", read("data.yml").replace("example.tv/cy", "example.tv/edited"));
        console.type("/golive reload", "Cy /live");
        String out = console.stop();
        assertTrue(out.contains("[Console] §aConfig.yml and Data.yml was reloaded!"));
        assertTrue(out.contains("(click: https://example.tv/edited, hover: §7Edited Cy)"));
    }

    @Test
    public void addlinkRefusesALinkWithoutHttpsOrNoLink() throws Exception {
        Console console = new Console();
        console.type("join Ann golive.live", "Ann /live addlink example.tv/ann", "Ann /live addlink");
        console.stop();
        assertEquals(2, console.count("[Ann] " + PREFIX + "§cPlease give a link that starts with https://"));
        assertFalse(read("data.yml").contains("example.tv"));
    }

    @Test
    public void liveAnnouncesAndGivesTheLiveRankForTheDelay() throws Exception {
        // Shrinking the delay lets the removal arrive within await's ten-second limit.
        Console.config("liverankremovedelay: 3600", "liverankremovedelay: 1");
        Console console = new Console();
        console.type("join Cat golive.live", "Cat /live addlink https://example.tv/cat", "Cat /live");
        console.await("[Dispatched] lp user Cat parent remove live", 1);
        String out = console.stop();
        // The trailing newline pins the end of the broadcast line, so the click and hover part
        // must be the last thing on it.
        assertTrue(out.contains("[Broadcast] " + PREFIX + "§eCat §ais live now! Watch at §ehttps://example.tv/cat (click: https://example.tv/cat, hover: §7Click to watch Cat)\n"));
        // The numbers are fade in, stay and fade out, as the player's sendTitle prints them.
        assertTrue(out.contains("[Cat title] §5Cat is live! / §ehttps://example.tv/cat (10, 70, 20)"));
        assertTrue(out.contains("[Cat sound] entity.player.levelup 1.0 1.0"));
        assertTrue(out.contains("[Cat] " + PREFIX + "§7Use /offline when your stream ends."));
        assertTrue(out.indexOf("[Dispatched] lp user Cat parent add live") < out.indexOf("[Dispatched] lp user Cat parent remove live"));
    }

    @Test
    public void liveWithoutHoverTitleAndSoundBroadcastsPlainText() throws Exception {
        Console.config("livemessagehover: true", "livemessagehover: false", "titleannouncement: true", "titleannouncement: false",
                "announcementsound: true", "announcementsound: false");
        Console console = new Console();
        console.type("join Dan golive.live", "Dan /live addlink https://example.tv/dan", "Dan /live");
        String out = console.stop();
        // With hover off, the line ends right after the link, with no click or hover part.
        assertTrue(out.contains("[Broadcast] " + PREFIX + "§eDan §ais live now! Watch at §ehttps://example.tv/dan\n"));
        assertFalse(out.contains("[Dan title]"));
        assertFalse(out.contains("[Dan sound]"));
    }

    @Test
    public void liveRefusesTheConsoleUnpermittedPlayersAndPlayersWithoutLink() throws Exception {
        Console console = new Console();
        // The console sends /live, Bob joins with no permissions, and Ann has golive.live but no
        // link.
        console.type("/live", "join Bob", "Bob /live", "join Ann golive.live", "Ann /live");
        String out = console.stop();
        assertTrue(out.contains("[Console] " + PREFIX + "§cYou have no access to this command."));
        assertTrue(out.contains("[Bob] " + PREFIX + "§cYou have no permission to go live."));
        assertTrue(out.contains("[Ann] " + PREFIX + "§cSet your stream link first with /live addlink (link)."));
    }

    @Test
    public void offlineGivesTheStandardRank() throws Exception {
        Console console = new Console();
        // Ann never went live, yet /offline still prints the message and removes the live rank.
        console.type("join Ann golive.live", "Ann /offline");
        String out = console.stop();
        assertTrue(out.contains("[Ann] " + PREFIX + "§7Ann is no longer live."));
        assertTrue(out.contains("[Dispatched] lp user Ann parent remove live"));
    }

    // The live menu

    @Test
    public void menuButtonsGoLiveGoOfflineAndClose() throws Exception {
        Console.config("livegui: false", "livegui: true");
        Console console = new Console();
        // /live opens the menu and click 11 goes live; /offline opens it and click 13 goes
        // offline; /live again and click 15 only closes. That gives three opens and three closes,
        // and one removal, from click 13, since Ivy is offline when the server stops.
        console.type("join Ivy golive.live", "Ivy /live addlink https://example.tv/ivy", "Ivy /live", "click Ivy 11",
                "Ivy /offline", "click Ivy 13", "Ivy /live", "click Ivy 15");
        String out = console.stop();
        assertEquals(3, console.count("[Ivy menu] §5§lGoLive: 11=§aGo live (|Click me), 13=§cGo offline (|Click me), 15=§7Close (|Click me)\n"));
        assertEquals(3, console.count("[Ivy menu closed]"));
        assertTrue(out.contains("(click: https://example.tv/ivy, hover: §7Click to watch Ivy)"));
        assertTrue(out.contains("[Dispatched] lp user Ivy parent add live"));
        assertTrue(out.contains("[Ivy] " + PREFIX + "§7Ivy is no longer live."));
        assertEquals(1, console.count("[Dispatched] lp user Ivy parent remove live"));
    }

    @Test
    public void menuIgnoresOtherClicksAndClosesForPlayersWithoutPermission() throws Exception {
        Console.config("livegui: false", "livegui: true");
        Console console = new Console();
        // With no menu open, click 11 hits Jon's own inventory and must be ignored, so no link
        // prompt appears. Clicks 38 and 0 on the menu that /offline opens do not close it. After
        // Jon rejoins without permissions, click 11 gives the refusal and the only close.
        console.type("join Jon golive.live", "click Jon 11", "Jon /offline", "click Jon 38", "click Jon 0", "join Jon", "click Jon 11");
        String out = console.stop();
        assertFalse(out.contains("Set your stream link"));
        assertTrue(out.contains("[Jon] " + PREFIX + "§cYou have no permission to go live.\n[Jon menu closed]"));
        assertEquals(1, console.count("[Jon menu closed]"));
    }

    // The update check

    @Test
    public void startLogsWhetherThePluginIsUpToDate() throws Exception {
        Console console = new Console();
        console.await("[GoLive] Plugin is up to date!", 1);
        console.stop();
        // The next start looks up again and now sees 4.0.
        Console.api("4.0");
        console = new Console();
        console.await("[GoLive] An update is available!", 1);
        console.stop();
    }

    @Test
    public void onlyAdminsAreToldOfANewerVersionOnJoin() throws Exception {
        Console.api("4.0");
        Console console = new Console();
        console.type("join Kim golive.admin", "join Lou golive.live");
        // Lou has only golive.live, so no line may start with [Lou].
        console.await("[Kim] §cNewest version: 4.0", 1);
        assertFalse(console.stop().contains("[Lou]"));

        Console.api("3.9");
        console = new Console();
        console.type("join Kim golive.admin");
        // When Kim is not told there is nothing to await, so a fixed pause lets the asynchronous
        // lookup finish before stop.
        Thread.sleep(500);
        assertFalse(console.stop().contains("[Kim]"));
    }

    @Test
    public void anUnreachableApiIsLoggedForEachLookupAndTheRestGoesOn() throws Exception {
        // With null the API server is stopped at once, so each lookup fails to connect;
        // UpdateChecker logs it and never calls its consumer.
        Console.api(null);
        Console console = new Console();
        console.type("join Kim golive.admin", "Kim /golive");
        // Two failures are awaited, and the count after stop must still be exactly two, while
        // Kim's command list still prints.
        console.await("[GoLive] Cannot look for updates", 2);
        console.stop();
        assertEquals(2, console.count("[GoLive] Cannot look for updates"));
        assertTrue(console.screen().contains("[Kim] §e/golive reload"));
    }
}
