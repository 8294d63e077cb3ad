/* Stand-in for Minecraft's Font, not the real class: 6 pixels a character, and a § code takes none. */
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

public class Font {
    public enum DisplayMode { SEE_THROUGH }

    /**
     * Every visible character is 6 pixels wide here, unlike Minecraft's Font, where each glyph has
     * its own advance.
     */
    public int m_92895_(String text) {
        int chars = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') i++;
            else chars++;
        }
        return chars * 6;
    }

    public int m_92852_(Component text) { return m_92895_(text.getString()); }

    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        if (buffers instanceof MultiBufferSource.BufferSource source) source.texts.add(text.getString());
        return (int) x + m_92852_(text);
    }
}
