/* Stand-in for Minecraft's TicketType, not the real class: why a chunk is kept loaded. */
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class TicketType<T> {
    public static final TicketType<ChunkPos> f_9445_ = new TicketType<>("forced");
    public static final TicketType<ChunkPos> START = new TicketType<>("start");

    private final String name;

    private TicketType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
