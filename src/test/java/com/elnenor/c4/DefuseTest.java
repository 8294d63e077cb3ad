/* Job 3, defusing: both interaction paths, the refusals, the cancels and the completion. */
package com.elnenor.c4;

import static com.elnenor.c4.network.C4HudPacket.KIND_COUNTDOWN_STOP;
import static com.elnenor.c4.network.C4HudPacket.KIND_DEFUSE_PANEL;
import static com.elnenor.c4.network.C4HudPacket.KIND_NOTICE;
import static com.elnenor.c4.network.C4HudPacket.KIND_SELF_MESSAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnenor.c4.entity.C4Entity;
import com.elnenor.c4.network.C4HudPacket;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

/**
 * Each test drives a defuse through a real interaction with a planted bomb, then checks what the
 * planter's HUD packets, the #C4 scores and the sounds sent to the planter show. HostTest gives
 * each test a fresh server.
 */
class DefuseTest extends HostTest {

    /**
     * Counts the players made by cancelReason. Each one is named Cop1, Cop2 and so on, and join
     * derives the UUID from the name, so the four cancels on one bomb never reuse a player.
     */
    private int copies;

    /**
     * Joins the player at y 65, z 5.5, a few blocks from a bomb planted at x 3.5. The main hand
     * gets either Items.f_42574_ or the empty stack. The HUD backlog is then drained, so later
     * reads see only what the defuse sends.
     */
    private ServerPlayer defuser(String name, double x, boolean shears) {
        ServerPlayer player = join(name, x, 65, 5.5);
        player.m_21008_(InteractionHand.MAIN_HAND, shears ? new ItemStack(Items.f_42574_) : ItemStack.f_41583_);
        hud(player);
        return player;
    }

    @Test
    void shearsDefuseTheBombIn100Ticks() {
        ServerPlayer planter = join("Planter", 3.5, 65, 5.5);
        C4Entity c4 = plant(planter);
        // The armed state and scores only appear one tick after the bomb exists, as PlantTest
        // shows, so this tick lets the bomb arm before the cop touches it.
        tick(1);
        ServerPlayer cop = defuser("Cop", 5.0, true);
        // Drains the plant packets, so that seen holds only what the defuse sent.
        hud(planter);

        cop.interactOn(c4, InteractionHand.MAIN_HAND);
        // Splitting the wait as 99 and then 1 pins completion to exactly the 100th tick after the
        // interaction; finishing one tick early or late fails one of the two checks.
        tick(99);
        assertFalse(c4.m_213877_());
        tick(1);

        assertTrue(c4.m_213877_());
        // After a defuse, c4state is 3 and the three coordinate objectives are back to 0, the
        // values clearC4Position writes.
        assertEquals(List.of(3, 0, 0, 0), List.of(score("c4state"), score("p1score"), score("p2score"), score("p3score")));
        List<C4HudPacket> seen = hud(planter);
        assertEquals(List.of("§eCop §f正在用剪刀拆除 C4", "§aC4 已被 Cop 拆除！"), texts(seen, KIND_NOTICE));
        // The defuse-panel packet count is fixed at 25 over the 100 ticks, so any change to how
        // often the panel is sent breaks this check.
        assertEquals(25, texts(seen, KIND_DEFUSE_PANEL).size());
        assertTrue(seen.stream().anyMatch(p -> p.getKind() == KIND_COUNTDOWN_STOP));
        assertEquals(1, sounds(planter, "qis4c4:ctw").size());
    }

    @Test
    void aBareHandLookingAtTheBombDefusesIn200Ticks() {
        ServerPlayer planter = join("Planter", 3.5, 65, 5.5);
        C4Entity c4 = plant(planter);
        ServerPlayer cop = defuser("Cop", 5.5, false);
        // An empty hand's click in the air starts on the client, with its own cop and bomb.
        Minecraft client = new Minecraft(cop.getGameProfile(), 427, 240);
        // This bomb lives in the client's own level, at the server bomb's coordinates, so the
        // client-side look-up has something to hit.
        C4Entity seen = new C4Entity(qis4c4.C4_ENTITY.get(), client.f_91073_);
        seen.m_6034_(c4.m_20185_(), c4.m_20186_(), c4.m_20189_());
        client.f_91073_.m_7967_(seen);
        Vec3 eye = cop.m_146892_();
        // The target is the bomb's x and z, with y 65.2. With both players at 5.5, 65, 5.5, dx is
        // -2 and dz is 0. That gives yaw -(-90) + 90 = 180, a quarter turn off the bearing, and a
        // pitch of minus the angle of dy over a horizontal distance of 2.
        double dx = 3.5 - eye.f_82479_, dy = 65.2 - eye.f_82480_, dz = 5.5 - eye.f_82481_;
        // The server cop and the client player get the same position and angles, so the look-up
        // agrees on both sides.
        for (Player player : List.of(cop, client.f_91074_)) {
            player.m_6034_(5.5, 65, 5.5);
            player.yRot = (float) -Math.toDegrees(Math.atan2(dx, dz)) + 90;
            player.xRot = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        }

        hud(planter);
        // With yaw 180, the click misses, and no defuse may start.
        client.startUseItem();
        assertFalse(c4.isBeingDefused());
        // Turning both players back by 90, to yaw 90, lines the same click up with the bomb.
        cop.yRot -= 90;
        client.f_91074_.yRot -= 90;
        client.startUseItem();
        // Only the bare-hand notice must appear. The missed click sends nothing.
        assertEquals(List.of("§eCop §f正在用空手拆除 C4"), texts(hud(planter), KIND_NOTICE));
        // Same boundary split as the shears test, here at 200 ticks.
        tick(199);
        assertFalse(c4.m_213877_());
        tick(1);
        assertTrue(c4.m_213877_());
    }

    @Test
    void defusingIsRefusedWithTheReason() {
        ServerPlayer planter = join("Planter", 3.5, 65, 5.5);
        C4Entity c4 = plant(planter);
        // Puts Planter on team T, the team the refusal message below quotes back.
        server.m_129896_().m_6546_("Planter", server.m_129896_().m_83492_("T"));

        // The reason lists both allowed tools with their times, 5 s and 10 s, which match the 100
        // and 200 ticks tested above.
        assertRefused(defuser("Dirt", 5.0, false), c4, "需要使用剪刀（5秒）或空手（10秒）拆除C4", Items.f_42329_);
        // At x 7.5 the player is 4 blocks from the bomb at 3.5, which is refused. The accepted
        // defusers stand 1.5 to 3 blocks away.
        assertRefused(defuser("Farther", 7.5, true), c4, "距离太远", null);
        Config.allowedInstallTeams = List.of("T");
        // The planter holds shears so that the tool check passes and the team check gives the
        // refusal.
        assertRefused(planter, c4, "你的队伍（T）是安装队（匪），不能拆除C4！", Items.f_42574_);
        Config.allowedDefuseTeams = List.of("CT");
        assertRefused(defuser("Teamless", 5.0, true), c4, "您的队伍不允许拆除C4！允许的队伍: §eCT", null);
        // An empty list lifts the team limit, which lets Cop start below.
        Config.allowedDefuseTeams = List.of();

        ServerPlayer cop = defuser("Cop", 5.0, true);
        // Posting the entity-interact event directly, with a zero hit vector, is the second path,
        // and it must start the defuse just as interactOn does.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(cop, InteractionHand.MAIN_HAND, c4, new Vec3(0, 0, 0)));
        assertTrue(c4.isDefusingBy(cop));
        // A second defuser is refused while Cop holds the bomb, and Cop keeps it.
        assertRefused(defuser("Second", 2.0, true), c4, "已经有人在拆除C4！§7（拆除者: Cop）", null);
        assertTrue(c4.isDefusingBy(cop));
    }

    /**
     * A null held item keeps whatever the player already holds. The check needs exactly one self
     * message containing the reason, and the player must not end up defusing.
     */
    private void assertRefused(ServerPlayer player, C4Entity c4, String reason, Item held) {
        if (held != null) player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(held));
        hud(player);
        player.interactOn(c4, InteractionHand.MAIN_HAND);
        List<String> messages = texts(hud(player), KIND_SELF_MESSAGE);
        assertTrue(messages.size() == 1 && messages.get(0).contains(reason), messages.toString());
        assertFalse(c4.isDefusingBy(player));
    }

    @Test
    void aDefuseIsCancelledWhenTheDefuserLeavesSwitchesOrMoves() {
        ServerPlayer planter = join("Planter", 3.5, 65, 5.5);
        C4Entity c4 = plant(planter);
        assertEquals("拆除者离开", cancelReason(planter, c4, cop -> server.m_6846_().remove(cop)));
        assertEquals("工具已切换", cancelReason(planter, c4, cop -> cop.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42329_))));
        // Moving to x 7.4 puts the cop 3.9 blocks from the bomb, up from 3, which cancels for
        // distance.
        assertEquals("距离过远", cancelReason(planter, c4, cop -> cop.m_6034_(7.4, 65, 5.5)));
        // Moving 1.2 in z, from 6.5, 5.5 to 6.5, 6.7, keeps the cop about 3.23 blocks away, inside
        // range, yet the move itself cancels the defuse.
        assertEquals("移动距离过大", cancelReason(planter, c4, cop -> cop.m_6034_(6.5, 65, 6.7)));
        assertFalse(c4.m_213877_());
    }

    /**
     * Starts a shears defuse 3 blocks from the bomb and ticks once so that it is running. It
     * drains the planter's packets, applies the change, then ticks once more so the check can
     * cancel. It returns the text between the first '(' and the next ')' of the first notice.
     */
    private String cancelReason(ServerPlayer planter, C4Entity c4, Consumer<ServerPlayer> change) {
        ServerPlayer cop = defuser("Cop" + ++copies, 6.5, true);
        cop.interactOn(c4, InteractionHand.MAIN_HAND);
        tick(1);
        hud(planter);
        change.accept(cop);
        tick(1);
        assertFalse(c4.isBeingDefused());
        String notice = texts(hud(planter), KIND_NOTICE).get(0);
        return notice.substring(notice.indexOf('(') + 1, notice.indexOf(')'));
    }
}
