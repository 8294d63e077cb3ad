/*
 * Draws a small marker and a distance label at the screen edge, pointing toward a dropped C4. It
 * uses the hint from DroppedC4MarkerRenderer.getHint only when the target is off screen and
 * visible enough. The direction angle is projected from the screen center onto a rectangle inset
 * by EDGE_MARGIN.
 */
package com.elnenor.c4.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** 屏幕边缘的掉落 C4 方向提示。 */
public final class DroppedC4Hud {
    private static final int EDGE_MARGIN = 30;

    private DroppedC4Hud() {}

    public static void render(GuiGraphics graphics) {
        DroppedC4MarkerRenderer.HudHint hint = DroppedC4MarkerRenderer.getHint();
        // Nothing is drawn for a missing hint, an on-screen target or an alpha of 0.02 or less.
        // The checks on mc follow.
        if (hint == null || hint.onScreen || hint.alpha <= 0.02F) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) {
            return;
        }

        int width = graphics.m_280182_();
        int height = graphics.m_280206_();
        double radians = Math.toRadians(hint.directionDegrees);
        double dirX = Math.cos(radians);
        // GUI 坐标 +Y 向下，因此垂直分量取 -sin。
        double dirY = -Math.sin(radians);
        double halfWidth = width / 2.0 - EDGE_MARGIN;
        double halfHeight = height / 2.0 - EDGE_MARGIN;
        // t is the distance to whichever inset edge the ray meets first, and the 0.0001 floor
        // avoids dividing by zero for a purely horizontal or vertical direction. Example: on a 400
        // by 240 screen, 0 degrees gives t = 170 and a marker at 370, 120, while 90 degrees puts
        // it at 200, 30.
        double t = Math.min(
                halfWidth / Math.max(Math.abs(dirX), 0.0001),
                halfHeight / Math.max(Math.abs(dirY), 0.0001));
        int x = (int) Math.round(width / 2.0 + dirX * t);
        int y = (int) Math.round(height / 2.0 + dirY * t);
        int alpha = (int) (200 * hint.alpha);
        int dotColor = (alpha << 24) | 0xE84E3E;

        // Five rows with widths 1, 3, 5, 3 and 1 form a small diamond centered on x, y.
        for (int row = -2; row <= 2; row++) {
            int half = 2 - Math.abs(row);
            graphics.m_280509_(x - half, y + row, x + half + 1, y + row + 1, dotColor);
        }
        String text = "C4 " + Math.round(hint.distance) + "m";
        // Example: a hint.alpha of 0.5 gives a marker alpha of 100 and a label alpha of 140. The
        // label alpha is capped at 255.
        int textColor = (Math.min(255, alpha + 40) << 24) | 0xFFFFFF;
        graphics.m_280056_(mc.f_91062_, text, x - mc.f_91062_.m_92895_(text) / 2, y + 6,
                textColor, true);
    }
}
