/*
 * Stand-in for Minecraft's MinecraftServer, not the real class: one overworld, one scoreboard, the
 * player list and the command dispatcher. start posts RegisterCommandsEvent, then
 * ServerStartedEvent. A tick posts ServerTickEvent START, ticks the level, posts END, then runs the
 * console commands queued since the last tick.
 */
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<String> consoleCommands = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    public MinecraftServer() {
        overworld = new ServerLevel(this);
        ServerLifecycleHooks.setCurrentServer(this);
    }

    public ServerLevel m_129783_() { return overworld; }
    public Iterable<ServerLevel> m_129785_() { return List.of(overworld); }
    public ServerScoreboard m_129896_() { return scoreboard; }
    public PlayerList m_6846_() { return playerList; }
    public boolean isRunning() { return running; }

    public void start() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        for (String line; (line = consoleCommands.poll()) != null; ) {
            if (line.equals("stop")) running = false;
            else if (!line.isEmpty()) runCommand(line, new CommandSourceStack(this, null, 4));
        }
    }

    /** Queues a console line for the end of the next tick; "stop" stops the server. */
    public void queueCommand(String line) { consoleCommands.add(line.trim()); }

    /** Runs a command for a source; an unknown or refused one is answered with the error. */
    public int runCommand(String command, CommandSourceStack source) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_243053_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }
}
