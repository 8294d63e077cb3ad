/* Stand-in for Minecraft's TicketType, not the real class: why a chunk is kept loaded. */
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class TicketType<T> {
    public static final TicketType<ChunkPos> f_9445_ = new TicketType<>();
    /** The spawn chunks' ticket. */
    public static final TicketType<ChunkPos> START = new TicketType<>();

    private TicketType() {}
}
