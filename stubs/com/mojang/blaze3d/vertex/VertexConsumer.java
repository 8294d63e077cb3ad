/* Stand-in for Minecraft's VertexConsumer, not the real interface: counts the vertices it is given. */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class VertexConsumer {
    private final Runnable onVertex;

    public VertexConsumer(Runnable onVertex) { this.onVertex = onVertex; }

    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return this; }
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) { return this; }
    public VertexConsumer m_7421_(float u, float v) { return this; }
    public void m_5752_() { onVertex.run(); }
}
