/*
 * Stand-in for the dedicated server's main, not the real one: loads the mods found on the class
 * path with the game directory (first argument, default ./run), starts the server and ticks it 20
 * times a second. Console lines from standard input are run as commands; "stop" ends it.
 */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);

    private Main() {}

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        ModLoader.load(gameDir, Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer();
        server.start();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) server.queueCommand(line);
            } catch (Exception e) {
                LOGGER.warn("Console closed: {}", e.toString());
            }
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        LOGGER.info("Done! Game directory {}; type a command, or stop", gameDir.toAbsolutePath());
        long next = System.nanoTime();
        while (server.isRunning()) {
            server.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        LOGGER.info("Stopping server");
        System.exit(0);
    }
}
