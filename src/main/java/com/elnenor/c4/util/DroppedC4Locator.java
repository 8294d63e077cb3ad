/*
 * Collects dropped item entities that hold the qis4c4.QISC4_ITEM item near a point, sorted nearest
 * first and capped at MAX_MARKERS. find asks the level for item entities inside a padded box,
 * keeps each one that passes isDroppedC4, which requires m_6084_ and a non-empty matching stack,
 * and then keeps only those within a true spherical range.
 */
package com.elnenor.c4.util;

import com.elnenor.c4.qis4c4;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DroppedC4Locator {
    public static final int MAX_MARKERS = 12;

    private DroppedC4Locator() {
    }

    public static boolean isDroppedC4(Entity entity) {
        if (entity instanceof ItemEntity itemEntity) {
            return itemEntity.m_6084_() && isC4Stack(itemEntity.m_32055_());
        }
        return false;
    }

    public static boolean isC4Stack(ItemStack stack) {
        return !stack.m_41619_() && stack.m_150930_(qis4c4.QISC4_ITEM.get());
    }

    public static List<ItemEntity> find(Level level, Vec3 center, double range) {
        if (level == null || center == null || range <= 0.0D) {
            return new ArrayList<>();
        }

        // The box is a cube of half-width range + 1 around center, so range 8 queries an 18-wide
        // cube. The exact distance test below trims its corners.
        AABB box = new AABB(center, center).m_82400_(range + 1.0D);
        List<ItemEntity> found = new ArrayList<>();
        for (ItemEntity itemEntity : level.m_45976_(ItemEntity.class, box)) {
            if (!isDroppedC4(itemEntity)) {
                continue;
            }
            // Squared distances avoid a square root. An entity exactly at range is kept.
            if (itemEntity.m_20182_().m_82557_(center) > range * range) {
                continue;
            }
            found.add(itemEntity);
        }

        found.sort(Comparator.comparingDouble(itemEntity -> itemEntity.m_20182_().m_82557_(center)));
        // The sort runs before the cut, so the dropped entries are always the farthest ones.
        if (found.size() > MAX_MARKERS) {
            return new ArrayList<>(found.subList(0, MAX_MARKERS));
        }
        return found;
    }
}
