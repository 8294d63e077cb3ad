/*
 * Stand-in for Minecraft's ServerChunkCache, not the real class: a chunk is loaded while a region
 * ticket covers it (a square of the ticket's radius in chunks). The spawn ticket, radius 11 around
 * chunk 0,0, is always there.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private record Ticket(TicketType<?> type, ChunkPos pos, int radius, Object value) {}

    private final List<Ticket> tickets = new ArrayList<>();

    public ServerChunkCache() {
        ChunkPos spawn = new ChunkPos(0, 0);
        m_8387_(TicketType.START, spawn, 11, spawn);
    }

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.add(new Ticket(type, pos, radius, value));
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.remove(new Ticket(type, pos, radius, value));
    }

    public boolean isLoaded(int chunkX, int chunkZ) {
        for (Ticket t : tickets) {
            if (Math.abs(chunkX - t.pos.x) <= t.radius && Math.abs(chunkZ - t.pos.z) <= t.radius) return true;
        }
        return false;
    }

    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return isLoaded(chunkX, chunkZ) ? new LevelChunk() : null;
    }
}
