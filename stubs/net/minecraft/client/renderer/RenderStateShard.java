/* Stand-in for Minecraft's RenderStateShard, not the real class: the render states the mod builds; with no GPU they hold nothing. */
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class RenderStateShard {
    public static class TransparencyStateShard extends RenderStateShard {
        /**
         * Each shard constructor ignores its arguments and keeps no state, unlike Minecraft's
         * shards, which hold the setup and clear actions run around drawing.
         */
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) {}
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {}
    }

    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {}
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String name, int function) {}
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) {}
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean lightmap) {}
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(boolean overlay) {}
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) {}
    }
}
