/*
 * Creates the mod's single Forge network channel, registers C4HudPacket as message 0 and the
 * client's C4DefuseRequestPacket as message 1, and gives
 * helpers to send a packet to one player, to every player in a level, or to all players. register
 * must run before any send.
 */
package com.elnenor.c4.network;

import com.elnenor.c4.C4Debug;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class PacketHandler {

    private static final String PROTOCOL_VERSION = "2";

    public static final SimpleChannel INSTANCE;

    static {
        // Both sides accept only the exact string "2", so a peer with a different protocol version
        // is refused.
        INSTANCE = NetworkRegistry.newSimpleChannel(
                new ResourceLocation("qis4c4", "main"),
                () -> PROTOCOL_VERSION,
                PROTOCOL_VERSION::equals,
                PROTOCOL_VERSION::equals);
    }

    public static void register() {
        // Ids are assigned in registration order starting at 0, so new messages must be added
        // after this one to keep its id.
        int id = 0;
        INSTANCE.registerMessage(id++, C4HudPacket.class,
                C4HudPacket::encode, C4HudPacket::decode, C4HudPacket::handle);
        INSTANCE.registerMessage(id++, C4DefuseRequestPacket.class,
                C4DefuseRequestPacket::encode, C4DefuseRequestPacket::decode, C4DefuseRequestPacket::handle);
    }

    public static void sendToPlayer(ServerPlayer player, C4HudPacket packet) {
        if (player == null) return;
        // The debug hook runs before the f_8906_ check, so it also records packets that are then
        // not sent.
        C4Debug.packet(player, packet);
        if (player.f_8906_ == null) return;
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void sendToLevel(ServerLevel level, C4HudPacket packet) {
        if (level == null) return;
        // Each player goes through sendToPlayer and so gets the debug hook and null check;
        // sendToAll skips both.
        for (ServerPlayer player : level.m_6907_()) {
            sendToPlayer(player, packet);
        }
    }

    public static void sendToAll(C4HudPacket packet) {
        INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
    }
}
