/*
 * Stand-in for Minecraft's MultiBufferSource, not the real interface. The buffer source counts the
 * vertices given for each render type and keeps the world text drawn into it; endBatch moves the
 * counts of the batch into what was drawn.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<String, Integer> batch = new HashMap<>();
        /** Vertices drawn per render type name. */
        public final Map<String, Integer> drawn = new HashMap<>();
        /** Text drawn into the world. */
        public final List<String> texts = new ArrayList<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return new VertexConsumer(() -> batch.merge(type.name, 1, Integer::sum));
        }

        public void m_109911_() {
            batch.forEach((name, count) -> drawn.merge(name, count, Integer::sum));
            batch.clear();
        }
    }
}
