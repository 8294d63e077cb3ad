/* Stand-in for Minecraft's GameRenderer, not the real class. */
package net.minecraft.client.renderer;

public final class GameRenderer {
    private GameRenderer() {}

    /** There are no shaders without a GPU. */
    public static ShaderInstance m_172814_() { return null; }
}
