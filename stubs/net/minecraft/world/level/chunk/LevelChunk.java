/* Stand-in for Minecraft's LevelChunk, not the real class: only says that a chunk is loaded. */
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class LevelChunk {
    public final ChunkPos pos;

    public LevelChunk(ChunkPos pos) { this.pos = pos; }
}
