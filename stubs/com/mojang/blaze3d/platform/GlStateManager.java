/* Stand-in for Minecraft's GlStateManager, not the real class: the blend factors the mod names. */
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    public enum SourceFactor { SRC_ALPHA }
    public enum DestFactor { ONE }

    private GlStateManager() {}
}
