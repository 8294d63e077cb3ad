/*
 * Stand-in for Forge's SimpleChannel, not the real class. send encodes the message, after its id
 * byte, into a buffer for each target player. Where the stand-in client runs as that player, the
 * client reads the id, decodes and handles the message; otherwise the buffer stays on the player's
 * connection. sendToServer hands a message from the stand-in client to the server, with the
 * server's player of the client's profile as its sender. A message type that was never registered
 * cannot be sent.
 */
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        void receive(FriendlyByteBuf buf, ServerPlayer sender) {
            NetworkEvent.Context context = new NetworkEvent.Context(sender);
            handler.accept(decoder.apply(buf), () -> context);
        }
    }

    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(id, encoder, decoder, handler);
        byType.put(type, message);
        byId.put(id, message);
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Message<M> type = (Message<M>) byType.get(message.getClass());
        if (type == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(type.id);
        type.encoder.accept(message, buf);
        return buf;
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            FriendlyByteBuf buf = encode(message);
            Minecraft client = Minecraft.m_91087_();
            if (client != null && client.f_91074_.m_20148_().equals(player.m_20148_())) {
                byId.get((int) buf.readByte()).receive(buf, null);
            } else {
                player.f_8906_.sent.add(buf);
            }
        }
    }

    public <M> void sendToServer(M message) {
        FriendlyByteBuf buf = encode(message);
        ServerPlayer sender = ServerLifecycleHooks.getCurrentServer().m_6846_()
                .m_11259_(Minecraft.m_91087_().f_91074_.m_20148_());
        byId.get((int) buf.readByte()).receive(buf, sender);
    }
}
