/* Jobs 10, 11 and 12 on the stand-in client: HUD text, countdown audio and dropped-C4 markers, with the resources they load. */
package com.elnenor.c4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnenor.c4.entity.C4Entity;
import com.elnenor.c4.sound.CountdownSegments;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

/**
 * Actions are driven through the HostTest helpers. Each check reads what the client side recorded:
 * strings and fills drawn by a frame, sounds played and stopped, and draw counts per render type.
 */
class ClientTest extends HostTest {
    /**
     * Fixed view from (0.5, 66, 0.5) with no rotation. The marker test treats items at z -4.5 as
     * ahead of it and items at z 5.5 as behind it.
     */
    private static final Camera CAMERA = new Camera(new Vec3(0.5, 66, 0.5), new Quaternionf());

    /**
     * Returns the texts drawn on one screen row, in draw order. The tests read row 90 for the
     * planting progress and row 134 for the status line.
     */
    private static List<String> at(GuiGraphics screen, int y) {
        return screen.strings.stream().filter(t -> t.y() == y).map(GuiGraphics.Text::text).toList();
    }

    @Test
    void hudMessagesShowAndExpire() throws Exception {
        ServerPlayer planter = join("Planter", 3.5, 65, 5.5);
        Minecraft client = new Minecraft(planter.getGameProfile(), 427, 240);
        planter.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(qis4c4.QISC4_ITEM.get()));
        planter.useItem(InteractionHand.MAIN_HAND);
        // Seconds are shown with one decimal, so the pattern accepts any 3.x.
        assertTrue(at(client.frame(CAMERA, 1f), 90).get(0).matches("§e 安装中\\.\\.\\. 3\\.\\d 秒 "));

        tick(71);
        GuiGraphics screen = client.frame(CAMERA, 1f);
        // 71 ticks later the progress row is empty and the status row carries the planted notice.
        assertEquals(List.of(), at(screen, 90));
        assertEquals(List.of("§eC4 已被安装"), at(screen, 134));

        ServerPlayer cop = join("Cop", 6.5, 65, 5.5);
        cop.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42574_));
        cop.interactOn(level.m_45976_(C4Entity.class, planter.m_20191_()).get(0), InteractionHand.MAIN_HAND);
        tick(40);
        screen = client.frame(CAMERA, 1f);
        // Forty ticks into the defuse the status line reads 40%, and the green progress fill is
        // the second fill drawn.
        assertEquals(List.of("§eCop §f拆除中 §e40%"), at(screen, 134));
        assertEquals(new GuiGraphics.Fill(183, 144, 207, 146, 0xFF55D455), screen.fills.get(1));

        // At x 7.4 the defuser is 3.9 blocks from the bomb at x 3.5, far enough to break the
        // defuse. One tick later the client still shows 40%, and the interrupted line appears only
        // after 650 ms of real time.
        cop.m_6034_(7.4, 65, 5.5);
        tick(1);
        assertEquals(List.of("§eCop §f拆除中 §e40%"), at(client.frame(CAMERA, 1f), 134));
        Thread.sleep(650);
        assertEquals(List.of("§cCop 拆除中断！§7(距离过远)"), at(client.frame(CAMERA, 1f), 134));
    }

    @Test
    void theCountdownTrackFollowsTheBomb() throws Exception {
        ServerPlayer listener = join("Listener", 3.5, 65, 5.5);
        Minecraft client = new Minecraft(listener.getGameProfile(), 427, 240);
        List<SoundInstance> played = client.m_91106_().played;
        C4Entity near = plant(listener);
        tick(1);
        // The first segment, cd_01, reaches the client only on a client tick that follows about a
        // second of real time.
        Thread.sleep(1050);
        client.tick();
        assertEquals(List.of("qis4c4:cd_01"), played.stream().map(s -> s.getLocation().toString()).toList());
        // cueVolume(0.05) is the cue volume for the 0.05-block gap between the listener and the
        // bomb, and the countdown track plays at three times that.
        assertEquals(3f * C4Constants.cueVolume(0.05), played.get(0).getVolume(), 1e-4);

        near.m_6074_();
        // Killing the bomb stops every track that was started, and the next client tick starts
        // none again.
        assertEquals(played, client.m_91106_().stopped);
        client.tick();
        assertEquals(1, played.size());

        // The second bomb is 100 blocks from the listener, outside the default 32-block radius, so
        // nothing plays until the listener moves to x 90.5, 13 blocks away.
        ServerPlayer planter = join("Planter", 103.5, 65, 5.5);
        plant(planter);
        tick(400);
        listener.m_6034_(90.5, 65, 5.5);
        tick(10);
        client.tick();
        // The track joins mid-fuse. 410 ticks after planting is 410 × 50 ms = 20,500 ms, so the
        // segment for that offset is the one started.
        assertEquals("qis4c4:cd_" + CountdownSegments.segmentIndexFor(20_500), played.get(1).getLocation().toString());
    }

    @Test
    void droppedC4GetsAMarkerUnlessTurnedOff() {
        ServerPlayer player = join("Watcher", 0.5, 65, 0.5);
        Minecraft client = new Minecraft(player.getGameProfile(), 427, 240);
        Map<String, Integer> drawn = client.m_91269_().m_110104_().drawn;
        // The camera at (0.5, 66, 0.5) is about 5.1 blocks from an item at (0.5, 65, -4.5), and
        // the text shows this as 5m.
        ItemEntity ahead = drop(client, 0.5, -4.5);
        client.frame(CAMERA, 1f);
        // An item in front of the camera gets both the beam and the icon, counted per render type
        // name.
        assertEquals(Map.of("qis4c4_marker_beam", 8, "qis4c4_marker_icon", 4), drawn);
        assertEquals(List.of("C4 5m"), client.m_91269_().m_110104_().texts);
        ahead.m_146870_();

        ItemEntity behind = drop(client, 0.5, 5.5);
        // An item behind the camera gets a text on the screen edge instead, colored 0xF0FFFFFF.
        assertEquals(List.of(new EdgeText("C4 5m", 0xF0FFFFFF)), edgeTexts(client.frame(CAMERA, 1f)));
        behind.m_146870_();
        // Behind and to the right: the edge marker stays on the right half of the screen.
        ItemEntity behindRight = drop(client, 8.5, 2.0);
        // Greater than 213, half of the 427-pixel width.
        assertTrue(client.frame(CAMERA, 1f).strings.stream().anyMatch(t -> t.text().startsWith("C4 ") && t.x() > 427 / 2));
        behindRight.m_146870_();
        // A stone block at (0, 66, 3) sits between the camera and the item at z 5.5, and the edge
        // text dims from alpha 0xF0 to 0xA4.
        stone(client.f_91073_, new BlockPos(0, 66, 3));
        drop(client, 0.5, 5.5);
        assertEquals(List.of(new EdgeText("C4 5m", 0xA4FFFFFF)), edgeTexts(client.frame(CAMERA, 1f)));

        // The field is read at render time, so changing it without a reload turns off both the
        // edge text and all marker drawing.
        Config.droppedC4Marker = false;
        drawn.clear();
        assertEquals(List.of(), edgeTexts(client.frame(CAMERA, 1f)));
        assertEquals(Map.of(), drawn);
    }

    private record EdgeText(String text, int color) {}

    private static List<EdgeText> edgeTexts(GuiGraphics screen) {
        return screen.strings.stream().filter(t -> t.text().startsWith("C4 ")).map(t -> new EdgeText(t.text(), t.color())).toList();
    }

    /**
     * Adds a C4 item stack at height 65 to the client's level, not the server's.
     */
    private static ItemEntity drop(Minecraft client, double x, double z) {
        ItemEntity item = new ItemEntity(client.f_91073_, x, 65, z, new ItemStack(qis4c4.QISC4_ITEM.get()));
        client.f_91073_.m_7967_(item);
        return item;
    }

    /**
     * Checks the renderer registration and the sound resources. Every event must be registered and
     * keyed exactly once in sounds.json, every file it names must exist as an .ogg, and there must
     * be as many file names as events.
     */
    @Test
    void theClientHasARendererSoundsAndTextures() throws Exception {
        assertNotNull(EntityRenderers.PROVIDERS.get(qis4c4.C4_ENTITY.get()));
        ClassLoader resources = getClass().getClassLoader();
        String json;
        try (InputStream in = resources.getResourceAsStream("assets/qis4c4/sounds.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> events = new ArrayList<>(List.of("c4countdown", "c4plant", "ctw", "tw"));
        events.addAll(List.of(CountdownSegments.NAMES));
        for (String event : events) {
            assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("qis4c4", event)), event);
            assertEquals(1, count(json, "\"" + event + "\":"), event);
        }
        Matcher files = Pattern.compile("\"qis4c4:([a-z0-9_/]+)\"").matcher(json);
        int named = 0;
        for (; files.find(); named++) {
            assertNotNull(resources.getResource("assets/qis4c4/sounds/" + files.group(1) + ".ogg"), files.group(1));
        }
        assertEquals(events.size(), named);
        assertNotNull(resources.getResource("assets/qis4c4/textures/gui/c4_marker.png"));
        assertNotNull(resources.getResource("assets/qis4c4/textures/gui/c4_beam.png"));
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so occurrences equal pieces minus one:
     * "a:b:" split on ":" gives 3 pieces and 2 matches. Pattern.quote makes the quotes and colon
     * literal.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
