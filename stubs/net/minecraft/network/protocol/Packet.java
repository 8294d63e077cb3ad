/* Stand-in for Minecraft's network Packet, not the real interface: a message for a client. */
package net.minecraft.network.protocol;

public interface Packet<T> {
}
