/* Job 1, planting: the item's use and hold, and the refusals and early releases it rests on. */
package com.elnenor.c4;

import static com.elnenor.c4.network.C4HudPacket.KIND_COUNTDOWN_SYNC;
import static com.elnenor.c4.network.C4HudPacket.KIND_INSTALL_END;
import static com.elnenor.c4.network.C4HudPacket.KIND_INSTALL_START;
import static com.elnenor.c4.network.C4HudPacket.KIND_NOTICE;
import static com.elnenor.c4.network.C4HudPacket.KIND_SELF_MESSAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnenor.c4.entity.C4Entity;
import com.elnenor.c4.network.C4HudPacket;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * Plants through the item's use path and checks the timing, the results, the refusals and what
 * happens when the item is released early.
 */
class PlantTest extends HostTest {

    @Test
    void holdingTheItemPlantsAnArmedBomb() {
        ServerPlayer planter = join("Planter", 3.5, 65, 5.5);
        // Far stands 40 blocks away in z, used to show which packets stay local to the planter.
        ServerPlayer far = join("Far", 3.5, 65, 45.5);
        ItemStack stack = new ItemStack(qis4c4.QISC4_ITEM.get());
        planter.m_21008_(InteractionHand.MAIN_HAND, stack);

        assertEquals(InteractionResult.CONSUME, planter.useItem(InteractionHand.MAIN_HAND));
        List<C4HudPacket> start = hud(planter);
        assertEquals(KIND_INSTALL_START, start.get(0).getKind());
        // 3500 ms is 70 ticks at 50 ms each, the 69 + 1 split below.
        assertEquals(3500, start.get(0).getDurationMs());

        tick(69);
        assertTrue(level.m_45976_(C4Entity.class, planter.m_20191_()).isEmpty());
        tick(1);
        C4Entity c4 = level.m_45976_(C4Entity.class, planter.m_20191_()).get(0);
        // The bomb's block is the floor of the planter's feet, 3.5, 65, 5.5.
        assertEquals(new BlockPos(3, 65, 5), c4.getC4Pos());
        assertTrue(stack.m_41619_());
        List<C4HudPacket> done = hud(planter);
        assertTrue(texts(done, KIND_SELF_MESSAGE).get(0).contains("C4已安装在脚下"));
        assertEquals(KIND_INSTALL_END, done.get(done.size() - 1).getKind());

        // The scores and the armed notice come one tick after the bomb appears.
        tick(1);
        assertEquals(List.of(1, 3, 65, 5), List.of(score("c4state"), score("p1score"), score("p2score"), score("p3score")));
        List<C4HudPacket> armed = hud(planter);
        assertEquals(List.of("§eC4 已被安装"), texts(armed, KIND_NOTICE));
        assertEquals(0, armed.stream().filter(p -> p.getKind() == KIND_COUNTDOWN_SYNC).findFirst().orElseThrow().getDurationMs());
        assertEquals(1, sounds(planter, "qis4c4:c4plant").size());
        List<C4HudPacket> farPackets = hud(far);
        assertEquals(List.of("§eC4 已被安装"), texts(farPackets, KIND_NOTICE));
        // Far gets the notice but no countdown sync.
        assertTrue(texts(farPackets, KIND_COUNTDOWN_SYNC).isEmpty());
    }

    @Test
    void aCreativePlanterKeepsTheItem() {
        ServerPlayer planter = join("Creative", 3.5, 65, 5.5);
        // With the flag set here, planting leaves the item count at 1.
        planter.m_150110_().f_35937_ = true;
        plant(planter);
        assertEquals(1, planter.m_21205_().m_41613_());
    }

    @Test
    void plantingIsRefusedWithTheReason() {
        ServerPlayer first = join("First", 3.5, 65, 5.5);
        plant(first);
        // Neighbour stands 1 block from the first bomb.
        assertRefused(join("Neighbour", 4.5, 65, 5.5), "附近已经有C4了");

        ServerPlayer boxedIn = join("BoxedIn", 10.5, 65, 5.5);
        // Stone at the feet and head blocks, y 65 and 66, leaves no room to plant.
        stone(level, new BlockPos(10, 65, 5));
        stone(level, new BlockPos(10, 66, 5));
        assertRefused(boxedIn, "无法在此位置安装C4");

        ServerPlayer onStone = join("OnStone", 20.5, 65, 5.5);
        // This replaces the block join laid under the player, the only kind the refusal lists as
        // allowed.
        stone(level, new BlockPos(20, 64, 5));
        assertRefused(onStone, "C4只能放置在指定方块上！允许: §eminecraft:end_stone_bricks");

        Config.allowedInstallTeams = List.of("T");
        assertRefused(join("Teamless", 30.5, 65, 5.5), "您的队伍不允许安装C4！允许的队伍: §eT");
    }

    /**
     * The use must return FAIL, the first self message must contain the reason and the player must
     * not be left using the item.
     */
    private void assertRefused(ServerPlayer player, String reason) {
        hud(player);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(qis4c4.QISC4_ITEM.get()));
        assertEquals(InteractionResult.FAIL, player.useItem(InteractionHand.MAIN_HAND));
        List<String> messages = texts(hud(player), KIND_SELF_MESSAGE);
        assertTrue(messages.get(0).contains(reason), messages.toString());
        assertTrue(!player.isUsingItem());
    }

    @Test
    void releasingEarlyCancelsOrInterrupts() {
        ServerPlayer player = join("Quitter", 3.5, 65, 5.5);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(qis4c4.QISC4_ITEM.get()));
        // Letting go after 9 ticks cancels, and after 10 it interrupts. Both end the install,
        // plant nothing within 2 blocks and keep the item.
        assertEquals(List.of("§c 安装已取消！"), release(player, 9));
        assertEquals(List.of("§c 安装中断！请长按完成安装"), release(player, 10));
        assertTrue(level.m_45976_(C4Entity.class, player.m_20191_().m_82400_(2)).isEmpty());
        assertEquals(1, player.m_21205_().m_41613_());
    }

    /**
     * Starts a use, waits the given ticks, then drains packets so that only those sent on release
     * remain. The last of them must end the install.
     */
    private List<String> release(ServerPlayer player, int ticks) {
        player.useItem(InteractionHand.MAIN_HAND);
        tick(ticks);
        hud(player);
        player.releaseUsingItem();
        List<C4HudPacket> packets = hud(player);
        assertEquals(KIND_INSTALL_END, packets.get(packets.size() - 1).getKind());
        return texts(packets, KIND_SELF_MESSAGE);
    }
}
