package me.SyvaVia.GoLive;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.bukkit.StandInServer;

import com.sun.net.httpserver.HttpServer;

import standin.UpdateApi;

/**
 * Types lines into the stand-in server as a user at its console would, and reads what it prints.
 */
class Console {
    /**
     * Relative to the working directory; clean deletes its parent, plugins, bStats files included.
     */
    static final File FOLDER = new File("plugins/GoLive");
    private final PipedWriter keyboard = new PipedWriter();
    private final ByteArrayOutputStream screen = new ByteArrayOutputStream();
    private final PrintStream out = System.out;
    private final Thread server;

    /** Starts the server and waits until the plugin is enabled. */
    Console() throws Exception {
        final BufferedReader input = new BufferedReader(new PipedReader(keyboard));
        // Set before the server starts, so every thread's output, the load message included, lands
        // in screen until stop.
        System.setOut(new PrintStream(screen, true, "UTF-8"));
        server = new Thread(() -> {
            try {
                new StandInServer().run(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.start();
        await("[GoLive] Plugin loaded!", 1);
    }

    static void clean() throws IOException {
        if (FOLDER.getParentFile().exists()) {
            // Reverse order deletes files before the folders that hold them.
            Files.walk(FOLDER.getParentFile().toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /** Writes the jar's config.yml before a start, each text changed into the one after it. */
    static void config(String... changes) throws IOException {
        // The \A delimiter makes the whole resource one token.
        String text = new Scanner(Console.class.getResourceAsStream("/config.yml"), "UTF-8").useDelimiter("\\A").next();
        // Changes come in pairs, search then replacement, applied in turn; an odd count throws.
        for (int i = 0; i < changes.length; i += 2) {
            text = text.replace(changes[i], changes[i + 1]);
        }
        FOLDER.mkdirs();
        Files.write(new File(FOLDER, "config.yml").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Points the update check at a version API stand-in; for null, at a closed port. */
    static void api(String version) throws IOException {
        HttpServer api = UpdateApi.start(0, "88288=" + version);
        // A JVM-wide property: it holds for every later Console until api is called again.
        System.setProperty("golive.spigotapi", "http://127.0.0.1:" + api.getAddress().getPort());
        // A stopped server leaves a port that refuses, so each lookup fails.
        if (version == null) {
            api.stop(0);
        }
    }

    void type(String... lines) throws IOException {
        for (String line : lines) {
            keyboard.write(line + "\n");
        }
        keyboard.flush();
    }

    /** Waits up to ten seconds for the text to be printed so many times. */
    void await(String text, int times) throws InterruptedException {
        for (int i = 0; i < 100 && count(text) < times; i++) {
            Thread.sleep(100);
        }
        assertTrue(screen(), count(text) >= times);
    }

    /** Types stop, waits for the server to end and returns all it printed. */
    String stop() throws Exception {
        type("stop");
        server.join(10000);
        System.setOut(out);
        assertTrue(!server.isAlive());
        return screen();
    }

    int count(String text) {
        // Limit -1 keeps trailing empty parts, so a match at the very end counts: "ab ab" split on
        // "ab" gives three parts, count 2.
        return screen().split(Pattern.quote(text), -1).length - 1;
    }

    String screen() {
        return new String(screen.toByteArray(), StandardCharsets.UTF_8);
    }
}
