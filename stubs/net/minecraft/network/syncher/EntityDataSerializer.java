/* Stand-in for Minecraft's EntityDataSerializer, not the real interface: names the type of a synced value. */
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    EntityDataSerializer() {}
}
