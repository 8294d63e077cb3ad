/*
 * Sent from client to server when the player right-clicks the air with an empty main hand while
 * looking at a C4. Forge posts that click (RightClickEmpty) on the client alone, so the server is
 * asked to run the same look-up and start the defuse. It carries nothing: the server reads the
 * sender's own position, view and held item.
 */
package com.elnenor.c4.network;

import com.elnenor.c4.handler.C4InteractionHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C4DefuseRequestPacket {

    public static void encode(C4DefuseRequestPacket packet, FriendlyByteBuf buf) {
    }

    public static C4DefuseRequestPacket decode(FriendlyByteBuf buf) {
        return new C4DefuseRequestPacket();
    }

    public static void handle(C4DefuseRequestPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Only the server has a sender; a copy arriving on the client is marked handled and ignored.
        ServerPlayer sender = context.getSender();
        if (sender != null) {
            context.enqueueWork(() -> C4InteractionHandler.defuseLookedAt(sender));
        }
        context.setPacketHandled(true);
    }
}
