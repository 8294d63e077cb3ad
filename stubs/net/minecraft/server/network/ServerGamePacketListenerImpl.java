/* Stand-in for Minecraft's ServerGamePacketListenerImpl, not the real class: keeps what is sent to the player. */
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    /** Packets, and the encoded messages of mod channels no client took. */
    public final List<Object> sent = new ArrayList<>();

    public void m_9829_(Packet<?> packet) { sent.add(packet); }
}
