/* Stand-in for Minecraft's BlockState, not the real class. */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;
    private final boolean replaceable;

    public BlockState(Block block, boolean replaceable) {
        this.block = block;
        this.replaceable = replaceable;
    }

    public boolean m_247087_() { return replaceable; }
    public Block m_60734_() { return block; }
}
