/* Stand-in for Minecraft's ChatFormatting, not the real enum: the formatting codes the mod uses. */
package net.minecraft;

public enum ChatFormatting {
    GRAY
}
