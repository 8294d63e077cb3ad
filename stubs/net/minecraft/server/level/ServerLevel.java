/*
 * Stand-in for Minecraft's ServerLevel, not the real class: the overworld of the stand-in server.
 * A tick adds one to the game time, ticks every entity that stands in a loaded chunk, then every
 * player of the level.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server) {
        super(false, server.m_129896_());
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    public List<ServerPlayer> m_6907_() { return players; }
    public Iterable<Entity> m_8583_() { return new ArrayList<>(entities); }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public ServerChunkCache m_7726_() { return chunkSource; }

    public boolean m_46805_(BlockPos pos) {
        return chunkSource.isLoaded(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /**
     * Counts a position as entity-ticking once its chunk is loaded, unlike Minecraft, which also
     * needs the chunk to be in entity-ticking range.
     */
    public boolean m_143340_(BlockPos pos) { return m_46805_(pos); }

    @Override
    protected List<Entity> everyone() {
        List<Entity> all = super.everyone();
        all.addAll(players);
        return all;
    }

    /**
     * Only game time and entities advance here; Minecraft's tick also runs weather, blocks and
     * chunks.
     */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.m_213877_() || !m_46805_(entity.m_20183_())) continue;
            entity.f_19854_ = entity.m_20185_();
            entity.f_19855_ = entity.m_20186_();
            entity.f_19856_ = entity.m_20189_();
            entity.m_8119_();
        }
        for (ServerPlayer player : new ArrayList<>(players)) {
            player.m_8119_();
        }
    }
}
