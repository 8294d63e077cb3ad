/* Stand-in for Minecraft's MobCategory, not the real enum. */
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
