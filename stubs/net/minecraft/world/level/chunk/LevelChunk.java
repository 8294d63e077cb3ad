/* Stand-in for Minecraft's LevelChunk, not the real class: only says that a chunk is loaded. */
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
