/* Job 7: who may carry C4, C4 dropped on death, and announced pickups. */
package com.elnenor.c4;

import static com.elnenor.c4.network.C4HudPacket.KIND_SELF_MESSAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;

import org.junit.jupiter.api.Test;

/**
 * Checks when carried C4 is forced onto the ground and when picking up a flagged drop is
 * announced.
 */
class DropRulesTest extends HostTest {

    /**
     * Returns a new one-item stack on each call, so the slots never share a stack.
     */
    private ItemStack c4() {
        return new ItemStack(qis4c4.QISC4_ITEM.get());
    }

    /**
     * Finds item entities within the player's box grown by 1 on every side.
     */
    private List<ItemEntity> dropsAround(ServerPlayer player) {
        return level.m_45976_(ItemEntity.class, player.m_20191_().m_82400_(1));
    }

    @Test
    void aPlayerWhoseTeamMayNotPlantLosesTheC4() {
        ServerPlayer player = join("Carrier", 3.5, 65, 5.5);
        player.m_150109_().m_6836_(0, c4());
        player.m_150109_().m_6836_(7, c4());
        // Under the default config one tick drops nothing.
        tick(1);
        assertTrue(dropsAround(player).isEmpty());

        Config.allowedInstallTeams = List.of("T");
        // Once only team T may plant, the teamless carrier loses both stacks on the next tick.
        // They come out as a single flagged drop of count 2 at the player's exact position.
        tick(1);
        assertFalse(player.m_150109_().m_36063_(c4()));
        ItemEntity drop = dropsAround(player).get(0);
        assertEquals(2, drop.m_32055_().m_41613_());
        assertTrue(drop.getPersistentData().m_128471_("c4_drop"));
        assertEquals(List.of(3.5, 65.0, 5.5), List.of(drop.m_20185_(), drop.m_20186_(), drop.m_20189_()));
    }

    @Test
    void withKeepInventoryTheDeadDropTheirC4ForAllToSee() {
        ServerPlayer victim = join("Victim", 3.5, 65, 5.5);
        ServerPlayer other = join("Other", 30.5, 65, 5.5);
        victim.m_150109_().m_6836_(3, c4());
        // Dying before the rule is set leaves nothing near the victim.
        victim.die(new DamageSource("player"));
        assertTrue(dropsAround(victim).isEmpty());

        level.m_46469_().set(GameRules.f_46133_, true);
        // With the rule on but C4 drops turned off in the config, there is still no drop.
        Config.enableC4Drop = false;
        victim.die(new DamageSource("player"));
        assertTrue(dropsAround(victim).isEmpty());

        Config.enableC4Drop = true;
        victim.die(new DamageSource("player"));
        assertTrue(dropsAround(victim).get(0).getPersistentData().m_128471_("c4_drop"));
        assertFalse(victim.m_150109_().m_36063_(c4()));
        // The far player's announcement floors the position 3.5, 65, 5.5 to X:3 Y:65 Z:5.
        assertEquals(List.of("§c[C4] §eVictim §a被击杀，C4已掉落！坐标: §6X:3 Y:65 Z:5"), other.chat);
    }

    @Test
    void pickingUpAFlaggedC4IsAnnouncedForAPlantingTeam() {
        ServerPlayer picker = join("Picker", 3.5, 65, 5.5);
        ServerPlayer other = join("Other", 30.5, 65, 5.5);
        ItemEntity plain = new ItemEntity(level, 3.5, 65, 5.5, c4());
        level.m_7967_(plain);
        // An unflagged drop is picked up with no announcement.
        plain.m_6123_(picker);
        assertTrue(plain.m_213877_());
        assertTrue(other.chat.isEmpty());
        // Empties slot 0 so that each pickup below starts with no C4.
        picker.m_150109_().m_6836_(0, ItemStack.f_41583_);

        assertEquals(List.of(), pickUpFlagged(picker, "T"));
        assertTrue(other.chat.isEmpty());
        // A list holding just the empty string admits the teamless picker. That admission brings
        // the self message and the broadcast, while "T" brings neither.
        assertEquals(List.of("§a 你已捡起C4！"), pickUpFlagged(picker, ""));
        assertEquals(List.of("§ePicker §a捡起了C4！"), other.chat);
    }

    /**
     * The first touch must leave the drop in place and the touch after one tick must take it. The
     * value 1 set on the drop before it enters the level is what separates the two. The slot is
     * emptied again before the picker's messages are returned.
     */
    private List<String> pickUpFlagged(ServerPlayer picker, String allowedTeam) {
        Config.allowedInstallTeams = List.of(allowedTeam);
        ItemEntity flagged = new ItemEntity(level, 3.5, 65, 5.5, c4());
        flagged.getPersistentData().m_128379_("c4_drop", true);
        flagged.m_32010_(1);
        level.m_7967_(flagged);
        hud(picker);
        flagged.m_6123_(picker);
        assertFalse(flagged.m_213877_());
        tick(1);
        flagged.m_6123_(picker);
        assertTrue(flagged.m_213877_());
        picker.m_150109_().m_6836_(0, ItemStack.f_41583_);
        return texts(hud(picker), KIND_SELF_MESSAGE);
    }
}
