/* Stand-in for Minecraft's Blocks, not the real class: air and the two solid blocks the host knows. */
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block f_50016_ = new Block(true);
    public static final Block f_50443_ = new Block(false);
    public static final Block STONE = new Block(false);

    private Blocks() {}
}
