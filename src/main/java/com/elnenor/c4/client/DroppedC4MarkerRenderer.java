/*
 * Draws a floating marker for each dropped C4 item near the camera after particles are rendered: a
 * glowing beam, an icon that faces the camera and, at close range, a distance label. Each frame,
 * onRenderLevel finds the items, fades and scales each marker by distance, and dims it when a
 * short-lived cached ray test says it is hidden. It also keeps the nearest marker as a HudHint
 * that other code reads through getHint. The render types for icon and beam are built lazily and
 * reused; both draw through walls without writing depth.
 */
package com.elnenor.c4.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.elnenor.c4.Config;
import com.elnenor.c4.util.DroppedC4Locator;
import com.elnenor.c4.util.MarkerMath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Static-only holder; the private constructor blocks instances, and all state lives in static
 * fields shared across frames.
 */
public final class DroppedC4MarkerRenderer {

    private static final ResourceLocation TEX_ICON = new ResourceLocation("qis4c4", "textures/gui/c4_marker.png");
    private static final ResourceLocation TEX_BEAM = new ResourceLocation("qis4c4", "textures/gui/c4_beam.png");
    private static final float ICON_BASE_SIZE = 1.25f;
    private static final double ICON_HEIGHT = 1.35;
    /**
     * Fraction of the icon size that the beam stops below the icon centre, so the beam meets the
     * pin tip and not the middle of the quad.
     */
    private static final float PIN_TIP_OFFSET = 0.484375f;
    private static final float BEAM_HALF_WIDTH = 0.15f;
    /**
     * Beyond this many blocks no ray is cast at all, which keeps raycasts limited to nearby
     * markers.
     */
    private static final double OCCLUSION_CHECK_DISTANCE = 48.0;
    /**
     * How long one occlusion result is reused for an entity before a new ray test is run.
     */
    private static final long OCCLUSION_CACHE_MS = 250L;
    private static final double LABEL_MAX_DISTANCE = 24.0;

    // entity id -> {timestamp ms, 1 if blocked else 0}
    private static final Map<Integer, long[]> OCCLUSION_CACHE = new HashMap<>();

    /**
     * Replaced as a whole at the end of each rendered frame and set to null on every early exit,
     * so a reader never sees a hint left over from a frame that drew no marker.
     */
    private static volatile HudHint hint;
    /**
     * Both render types start null and are built on first use by iconType() and beamType().
     */
    private static RenderType iconType;
    private static RenderType beamType;

    private DroppedC4MarkerRenderer() {
    }

    public static HudHint getHint() {
        return hint;
    }

    /**
     * Every other stage returns at once, so markers are drawn and the hint is updated only once
     * per frame.
     */
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            hint = null;
            return;
        }
        if (!Config.droppedC4Marker) {
            hint = null;
            return;
        }

        double range = Config.droppedC4MarkerRange;
        Camera camera = event.getCamera();
        Vec3 camPos = camera.m_90583_();
        float partial = event.getPartialTick();

        // range also feeds fadeFor below, so markers fade out toward the same limit the search
        // uses.
        List<ItemEntity> items = DroppedC4Locator.find(mc.f_91073_, camPos, range);
        if (items.isEmpty()) {
            hint = null;
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        Matrix4f view = poseStack.m_85850_().m_252922_();
        Matrix4f projection = event.getProjectionMatrix();
        // Adding partial and dividing by 20 gives a time that moves smoothly between ticks, so bob
        // and pulse animate without stepping.
        double time = (mc.f_91073_.m_46467_() + partial) / 20.0;
        double bob = MarkerMath.bob(time);
        float pulse = MarkerMath.pulse(time);
        Font font = mc.f_91062_;

        HudHint nearest = null;
        double nearestDist = Double.MAX_VALUE;

        for (ItemEntity item : items) {
            // camera-relative, interpolated item position
            double px = Mth.m_14139_(partial, item.f_19854_, item.m_20185_()) - camPos.f_82479_;
            double py = Mth.m_14139_(partial, item.f_19855_, item.m_20186_()) - camPos.f_82480_;
            double pz = Mth.m_14139_(partial, item.f_19856_, item.m_20189_()) - camPos.f_82481_;

            double distance = Math.sqrt(px * px + py * py + pz * pz);
            float fade = MarkerMath.fadeFor(distance, range);
            // Markers this faint are skipped completely; they draw nothing, cast no ray and cannot
            // become the nearest hint.
            if (fade <= 0.02f) {
                continue;
            }

            // Camera-relative height of the icon centre: ICON_HEIGHT above the item plus the
            // shared bob, so every marker bobs in step.
            double iconY = py + ICON_HEIGHT + bob;
            Vec3 worldPos = new Vec3(camPos.f_82479_ + px, camPos.f_82480_ + iconY, camPos.f_82481_ + pz);
            // The ray runs from the camera to the icon centre in world coordinates, so worldPos
            // adds the camera position back to the relative offsets.
            boolean occluded = isOccludedCached(mc, item, camera.m_90583_(), worldPos, distance);
            // Hidden markers keep 62% of their faded alpha; with fade 0.5 an occluded marker ends
            // up at 0.31.
            float alpha = fade * (occluded ? MarkerMath.OCCLUDED_ALPHA : 1.0f);

            float scale = (float) MarkerMath.scaleFor(distance);
            float size = ICON_BASE_SIZE * scale;

            // The beam alpha also takes the pulse, so the beam throbs while the icon applies only
            // a weaker pulse of its own.
            drawBeam(buffers, poseStack, px, py, pz, iconY, size, alpha * pulse);
            drawIcon(buffers, poseStack, camera, px, iconY, pz, size, alpha, pulse);

            if (distance <= LABEL_MAX_DISTANCE) {
                drawLabel(font, buffers, poseStack, camera, px, iconY, size, pz, distance, alpha);
            }

            // Strict less-than keeps the first of two equally distant items; the hint stores the
            // view and projection matrices of this frame.
            if (distance < nearestDist) {
                nearestDist = distance;
                nearest = new HudHint(distance, alpha, px, iconY, pz, view, projection);
            }
        }

        // Runs once after the loop, so the geometry of every marker is queued before this call.
        buffers.m_109911_();
        hint = nearest;
    }

    private static void drawBeam(MultiBufferSource.BufferSource buffers, PoseStack poseStack,
                                 double x, double y, double z, double iconY, float size, float alpha) {
        // Worked example with no bob, py 0 and size 1.25: bottom is 0.05 and top is 1.35 - 0.605 -
        // 0.02 = 0.725.
        float bottom = (float) (y + 0.05);
        float top = (float) (iconY - (size * PIN_TIP_OFFSET) - 0.02);
        // A very large icon sitting low could push the top under the bottom; no beam is drawn
        // then, rather than a flipped quad.
        if (top <= bottom) {
            return;
        }

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // The width follows the icon scale, clamped to 0.8–1.8 times; size 2.5 gives a ratio of 2,
        // clamped to 1.8, so the half width is 0.27.
        float halfWidth = BEAM_HALF_WIDTH * Math.max(0.8f, Math.min(size / ICON_BASE_SIZE, 1.8f));
        // The bottom is up to 210 alpha and the top is 0, so the colour fades along the height of
        // each quad.
        int bottomAlpha = (int) (210.0f * alpha);
        int topAlpha = 0;
        VertexConsumer vc = buffers.m_6299_(beamType());
        // two crossed vertical quads, fading out towards the top
        for (int plane = 0; plane < 2; plane++) {
            // Plane 0 spans the X axis and plane 1 spans the Z axis; crossing them keeps the beam
            // visible from any side.
            float ox = (plane == 0) ? halfWidth : 0.0f;
            float oz = (plane == 0) ? 0.0f : halfWidth;
            vc.m_252986_(matrix, (float) x - ox, bottom, (float) z - oz)
                    .m_6122_(255, 126, 96, bottomAlpha).m_7421_(0.0f, 1.0f).m_5752_();
            vc.m_252986_(matrix, (float) x + ox, bottom, (float) z + oz)
                    .m_6122_(255, 126, 96, bottomAlpha).m_7421_(1.0f, 1.0f).m_5752_();
            vc.m_252986_(matrix, (float) x + ox, top, (float) z + oz)
                    .m_6122_(255, 126, 96, topAlpha).m_7421_(1.0f, 0.0f).m_5752_();
            vc.m_252986_(matrix, (float) x - ox, top, (float) z - oz)
                    .m_6122_(255, 126, 96, topAlpha).m_7421_(0.0f, 0.0f).m_5752_();
        }
    }

    private static void drawIcon(MultiBufferSource.BufferSource buffers, PoseStack poseStack, Camera camera,
                                 double x, double y, double z, float size, float alpha, float pulse) {
        // Every push is matched by the pop at the end, so the camera-relative pose the caller
        // passed in is unchanged.
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        // The rotation comes from the camera, so the flat quad built in local X/Y turns with the
        // view.
        poseStack.m_252781_(camera.m_253121_());

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        float half = size * 0.5f;
        // The pulse changes brightness only between 85% and 100% of alpha; with alpha 1 and pulse
        // 0, a is (int) 216.75 = 216.
        int a = (int) (255.0f * alpha * (0.85f + 0.15f * pulse));
        VertexConsumer vc = buffers.m_6299_(iconType());
        // The corners go top-left, top-right, bottom-right, bottom-left, with V = 0 at the top, so
        // the texture shows upright.
        vc.m_252986_(matrix, -half, half, 0.0f).m_6122_(255, 255, 255, a).m_7421_(0.0f, 0.0f).m_5752_();
        vc.m_252986_(matrix, half, half, 0.0f).m_6122_(255, 255, 255, a).m_7421_(1.0f, 0.0f).m_5752_();
        vc.m_252986_(matrix, half, -half, 0.0f).m_6122_(255, 255, 255, a).m_7421_(1.0f, 1.0f).m_5752_();
        vc.m_252986_(matrix, -half, -half, 0.0f).m_6122_(255, 255, 255, a).m_7421_(0.0f, 1.0f).m_5752_();
        poseStack.m_85849_();
    }

    private static void drawLabel(Font font, MultiBufferSource.BufferSource buffers, PoseStack poseStack,
                                  Camera camera, double x, double y, float size, double z, double distance, float alpha) {
        poseStack.m_85836_();
        // The label sits 0.1 above the top edge of the icon, which depends on the icon size.
        poseStack.m_85837_(x, y + size * 0.5f + 0.1, z);
        poseStack.m_252781_(camera.m_253121_());
        // Text keeps its base scale up to 8 blocks and then grows, up to 3 times at 24; at 16
        // blocks it is 0.022 * 2 = 0.044.
        float textScale = 0.022f * (float) Math.max(1.0, Math.min(distance / 8.0, 3.0));
        // Negative X and Y scale flips the text so it reads the right way round after the camera
        // rotation.
        poseStack.m_85841_(-textScale, -textScale, textScale);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Component label = Component.m_237113_("C4").m_7220_(Component.m_237113_(" " + Math.round(distance) + "m")
                .m_130940_(ChatFormatting.GRAY));
        // Alpha scaled from 0xEB goes into the top byte over white; at alpha 0.62 that byte is
        // 145.
        int color = ((int) (0xEB * alpha) << 24) | 0xFFFFFF;
        float width = font.m_92852_(label);
        // SEE_THROUGH keeps the label readable behind walls, like the icon and beam.
        font.m_272077_(label, -width / 2.0f, 0.0f, color, false, matrix, buffers,
                Font.DisplayMode.SEE_THROUGH, 0, 15728880);
        poseStack.m_85849_();
    }

    /**
     * Ray tests are spread out: each entity keeps a {time, blocked} pair that is reused for
     * OCCLUSION_CACHE_MS.
     */
    private static boolean isOccludedCached(Minecraft mc, ItemEntity item, Vec3 from, Vec3 to, double distance) {
        // beyond the check distance markers are always treated as occluded
        if (distance > OCCLUSION_CHECK_DISTANCE) {
            return true;
        }
        // Cache age uses wall-clock milliseconds and not game ticks, so expiry does not depend on
        // frame rate or tick rate.
        long now = System.currentTimeMillis();
        int id = item.m_19879_();
        long[] cached = OCCLUSION_CACHE.get(id);
        if (cached != null && now - cached[0] < OCCLUSION_CACHE_MS) {
            return cached[1] != 0L;
        }
        boolean blocked = isOccluded(mc, from, to);
        // Entries are never removed one by one, so once the map grows past 128 ids it is emptied
        // completely, and each entity then takes one new ray test.
        if (OCCLUSION_CACHE.size() > 128) {
            OCCLUSION_CACHE.clear();
        }
        OCCLUSION_CACHE.put(id, new long[]{now, blocked ? 1L : 0L});
        return blocked;
    }

    /**
     * With either client field null it reports not blocked, which means full alpha.
     */
    private static boolean isOccluded(Minecraft mc, Vec3 from, Vec3 to) {
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return false;
        }
        // The ray uses visual block shapes and ignores fluids, so water between camera and marker
        // does not dim it.
        HitResult hit = mc.f_91073_.m_45547_(new ClipContext(from, to, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, mc.f_91074_));
        // Any result other than MISS counts as blocked.
        return hit.m_6662_() != HitResult.Type.MISS;
    }

    private static RenderType iconType() {
        if (iconType == null) {
            iconType = buildType("qis4c4_marker_icon", TEX_ICON, false);
        }
        return iconType;
    }

    private static RenderType beamType() {
        if (beamType == null) {
            beamType = buildType("qis4c4_marker_beam", TEX_BEAM, true);
        }
        return beamType;
    }

    private static RenderType buildType(String name, ResourceLocation texture, boolean additive) {
        // The additive blend (SRC_ALPHA, ONE) brightens whatever lies behind the beam, while the
        // icon uses normal alpha blending; both restore the default blend function afterwards.
        RenderStateShard.TransparencyStateShard transparency = additive
                ? new RenderStateShard.TransparencyStateShard("qis4c4_additive", () -> {
                    RenderSystem.enableBlend();
                    RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                }, () -> {
                    RenderSystem.disableBlend();
                    RenderSystem.defaultBlendFunc();
                })
                : new RenderStateShard.TransparencyStateShard("qis4c4_translucent", () -> {
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                }, () -> {
                    RenderSystem.disableBlend();
                    RenderSystem.defaultBlendFunc();
                });
        // drawn through walls (depth func GL_ALWAYS), no depth writes
        RenderType.CompositeState state = RenderType.CompositeState.m_110628_()
                .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172814_))
                .m_173290_(new RenderStateShard.TextureStateShard(texture, true, false))
                .m_110685_(transparency)
                .m_110663_(new RenderStateShard.DepthTestStateShard("always", 519))
                .m_110661_(new RenderStateShard.CullStateShard(false))
                .m_110671_(new RenderStateShard.LightmapStateShard(false))
                .m_110677_(new RenderStateShard.OverlayStateShard(false))
                .m_110687_(new RenderStateShard.WriteMaskStateShard(true, false))
                .m_110691_(false);
        return RenderType.m_173215_(name, DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS,
                1024, false, true, state);
    }

    /**
     * An immutable snapshot of the nearest marker for the frame it was made in.
     */
    public static final class HudHint {
        public final double distance;
        public final float alpha;
        public final boolean onScreen;
        public final double directionDegrees;

        /**
         * The screen direction is worked out once, here, from the camera-relative offset and the
         * matrices of the frame that built the hint.
         */
        HudHint(double distance, float alpha, double dx, double dy, double dz, Matrix4f view, Matrix4f projection) {
            this.distance = distance;
            this.alpha = alpha;
            MarkerMath.ScreenDirection dir = MarkerMath.projectToScreen(dx, dy, dz, view, projection);
            this.onScreen = dir.onScreen;
            this.directionDegrees = dir.degrees;
        }
    }
}
