/* Job 8: the bomb and the stored positions across a save and load, and the chunk ticket. */
package com.elnenor.c4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnenor.c4.entity.C4Entity;
import com.elnenor.c4.entity.C4SavedData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * Checks that a bomb and the stored positions outlast saving and loading, and that an armed bomb
 * keeps its chunk loaded.
 */
class PersistenceTest extends HostTest {

    /** Saves the bomb, takes it out of the world and loads it back as the host would. */
    private C4Entity reload(C4Entity c4) {
        CompoundTag tag = c4.m_20240_(new CompoundTag());
        // The original leaves the world before the copy is added, so only one bomb ticks
        // afterwards.
        c4.m_146870_();
        C4Entity loaded = qis4c4.C4_ENTITY.get().create(level);
        loaded.m_20258_(tag);
        level.m_7967_(loaded);
        return loaded;
    }

    @Test
    void aReloadedBombKeepsItsFuseAlertsAndRunningDefuse() {
        ServerPlayer player = join("Planter", 3.5, 65, 5.5);
        C4Entity c4 = plant(player);
        tick(401);
        ServerPlayer cop = join("Cop", 5.5, 65, 5.5);
        cop.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42574_));
        cop.interactOn(c4, InteractionHand.MAIN_HAND);
        tick(40);

        C4Entity loaded = reload(c4);
        assertEquals(new BlockPos(3, 65, 5), loaded.getC4Pos());
        // The fuse starts at 800 ticks, since 100 ticks after planting leaves 700 in the ticket
        // test. After 401 + 40 ticks, 359 remain.
        assertEquals(359, loaded.getTicksLeft());
        assertEquals(40, loaded.getDefuseTicks());
        assertEquals("Cop", loaded.getDefuserName());
        tick(59);
        // The 20-second alert came out when the fuse passed 400 ticks left, before the reload. The
        // list shows it was not sent again.
        assertEquals(List.of("§eC4 还剩 20 秒！"), player.chat);
        assertTrue(loaded.isDefusingBy(cop));
        // 40 ticks before the reload, 59 after and this 1 make the 100-tick shears defuse, so the
        // count carried across the reload.
        tick(1);
        assertTrue(loaded.m_213877_());
        assertEquals(3, score("c4state"));
    }

    @Test
    void storedPositionsAndTombstonesSurviveASave() {
        C4SavedData data = C4SavedData.get(level);
        data.add(new BlockPos(1, 2, 3));
        data.add(new BlockPos(-40, -60, 7000));
        // Tombstoning a stored position takes it out of the position list. A position that was
        // never stored still gets a tombstone, which is why the count is 2.
        data.tombstone(new BlockPos(1, 2, 3));
        data.tombstone(new BlockPos(-5, 300, -9));
        // After the save, get must hand back a new instance read from storage, not the cached one.
        level.m_8895_().save();

        C4SavedData loaded = C4SavedData.get(level);
        assertTrue(loaded != data);
        assertEquals(List.of(new BlockPos(-40, -60, 7000)), List.copyOf(loaded.getPositions()));
        assertTrue(loaded.isTombstoned(new BlockPos(1, 2, 3)) && loaded.isTombstoned(new BlockPos(-5, 300, -9)));
        assertEquals(2, loaded.getTombstoneCount());
    }

    @Test
    void aBombLoadedOnATombstoneRemovesItself() {
        ServerPlayer player = join("Planter", 3.5, 65, 5.5);
        C4Entity c4 = plant(player);
        tick(1);
        // The tombstone sits on the bomb's block, 3, 65, 5. When it loads, the bomb removes itself
        // and uses up the tombstone, and c4state stays at 1.
        C4SavedData.get(level).tombstone(new BlockPos(3, 65, 5));
        C4Entity loaded = reload(c4);

        assertTrue(loaded.m_213877_());
        assertFalse(C4SavedData.get(level).isTombstoned(new BlockPos(3, 65, 5)));
        assertEquals(1, score("c4state"));
    }

    @Test
    void anArmedBombKeepsItsChunkLoadedUntilItIsGone() {
        // At x and z 600.5 the bomb falls in chunk 37, 37, since 600 >> 4 is 37, far from any
        // player once the planter leaves.
        ServerPlayer player = join("Traveller", 600.5, 65, 600.5);
        C4Entity c4 = plant(player);
        server.m_6846_().remove(player);
        tick(100);
        // The fuse keeps counting with no player present, and the chunk stays held until the bomb
        // is gone.
        assertEquals(700, c4.getTicksLeft());
        assertNotNull(level.m_7726_().m_7131_(37, 37));
        c4.m_6074_();
        assertNull(level.m_7726_().m_7131_(37, 37));
    }
}
