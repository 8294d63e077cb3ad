/* Stand-in for Minecraft's RenderType, not the real class: a named render type. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType {
    public final String name;

    private RenderType(String name) { this.name = name; }

    /**
     * Only the name is kept; format, mode, buffer size, flags and the composite state, whose
     * builder discards every shard, are ignored, unlike Minecraft's render types.
     */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean crumbling, boolean sort, CompositeState state) {
        return new RenderType(name);
    }

    public static final class CompositeState {
        private CompositeState() {}

        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard shard) { return this; }
            public CompositeStateBuilder m_173290_(RenderStateShard.TextureStateShard shard) { return this; }
            public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard shard) { return this; }
            public CompositeStateBuilder m_110663_(RenderStateShard.DepthTestStateShard shard) { return this; }
            public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard shard) { return this; }
            public CompositeStateBuilder m_110671_(RenderStateShard.LightmapStateShard shard) { return this; }
            public CompositeStateBuilder m_110677_(RenderStateShard.OverlayStateShard shard) { return this; }
            public CompositeStateBuilder m_110687_(RenderStateShard.WriteMaskStateShard shard) { return this; }
            public CompositeState m_110691_(boolean outline) { return new CompositeState(); }
        }
    }
}
