/* Stand-in for Minecraft's Block, not the real class: one state, and whether it can be replaced. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    public Block(boolean replaceable) {
        this.defaultState = new BlockState(this, replaceable);
    }

    public BlockState m_49966_() { return defaultState; }
}
