/* Stand-in for Minecraft's CommandSourceStack, not the real class: the console (permission 4) or a player. */
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permission) {
        this.server = server;
        this.player = player;
        this.permission = permission;
    }

    public boolean m_6761_(int level) { return permission >= level; }
    public MinecraftServer m_81377_() { return server; }
    public ServerPlayer m_230896_() { return player; }
    public String m_81368_() { return player == null ? "Server" : player.m_6302_(); }

    public void m_243053_(Component message) {
        if (player != null) player.m_213846_(message);
        else System.out.println(message.getString());
    }

    /**
     * The broadcastToOps flag is ignored, unlike Minecraft's, which also passes the message to
     * other operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        m_243053_(message.get());
    }
}
