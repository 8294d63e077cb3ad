/* Stand-in for Minecraft's GuiGraphics, not the real class: keeps the strings and fills it is given, placed by its pose. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector4f;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {}
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    public final List<Text> strings = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final int width, height;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public PoseStack m_280168_() { return pose; }
    public int m_280182_() { return width; }
    public int m_280206_() { return height; }

    private Vector4f place(int x, int y) {
        return new Vector4f(x, y, 0, 1).mul(pose.m_85850_().m_252922_());
    }

    /**
     * Nothing is drawn: the text and its position, moved by the pose and rounded, go into strings,
     * unlike Minecraft's class, which renders it.
     */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector4f at = place(x, y);
        strings.add(new Text(text, Math.round(at.x), Math.round(at.y), color));
        return x + font.m_92895_(text);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        Vector4f a = place(x1, y1), b = place(x2, y2);
        fills.add(new Fill(Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color));
    }
}
