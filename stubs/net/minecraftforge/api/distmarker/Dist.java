/* Stand-in for Forge's Dist, not the real enum: which program runs. */
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
