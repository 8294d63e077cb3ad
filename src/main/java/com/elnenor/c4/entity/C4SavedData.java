/*
 * Persists, per level, the block positions of C4s and a bounded set of tombstoned positions, both
 * kept in insertion order. get loads the store through the level's data storage under DATA_NAME or
 * creates an empty one. load and m_7176_ convert both sets to and from lists of packed longs.
 * Every mutator calls m_77762_ only when a set really changed. tombstone moves a position from the
 * live set into the tombstones, evicting the oldest entries past MAX_TOMBSTONES.
 */
package com.elnenor.c4.entity;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 世界持久化：存储 C4 的方块坐标列表 + 墓碑坐标集合。
 *
 * tombstones：已销毁 / 被清除的 C4 坐标，数量有上限，超出时丢弃最早的记录。
 */
public class C4SavedData extends SavedData {

    /**
     * Key under which this data is stored for each level.
     */
    private static final String DATA_NAME = "qis4c4_c4";
    /** 墓碑集合上限，防止极端情况下无限增长 */
    private static final int MAX_TOMBSTONES = 64;

    /**
     * LinkedHashSet keeps insertion order and drops duplicate positions.
     */
    private final Set<BlockPos> positions = new LinkedHashSet<>();
    /** 墓碑坐标，按加入顺序保存。 */
    private final Set<BlockPos> tombstones = new LinkedHashSet<>();

    public static C4SavedData get(ServerLevel level) {
        // load runs when saved data exists; otherwise the no-argument constructor creates an empty
        // store.
        return level.m_8895_().m_164861_(
                C4SavedData::load,
                C4SavedData::new,
                DATA_NAME
        );
    }

    public static C4SavedData load(CompoundTag tag) {
        C4SavedData data = new C4SavedData();
        // 持久化的 C4 坐标（活跃集合）
        ListTag list = tag.m_128437_("Positions", 4); // 4 = LONG
        for (int i = 0; i < list.size(); i++) {
            long packed = ((LongTag) list.get(i)).m_7046_();
            BlockPos pos = BlockPos.m_122022_(packed);
            // The origin is dropped from positions when loading, while tombstones are loaded
            // without this filter.
            if (!pos.equals(BlockPos.f_121853_)) data.positions.add(pos);
        }
        // 墓碑集合（字段缺失时为空列表，兼容旧存档）
        ListTag dead = tag.m_128437_("Tombstones", 4);
        for (int i = 0; i < dead.size(); i++) {
            data.tombstones.add(BlockPos.m_122022_(((LongTag) dead.get(i)).m_7046_()));
        }
        return data;
    }

    /**
     * Writes both sets under "Positions" and "Tombstones", the same keys load reads back.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (BlockPos pos : positions) {
            list.add(LongTag.m_128882_(pos.m_121878_()));
        }
        tag.m_128365_("Positions", list);

        ListTag dead = new ListTag();
        for (BlockPos pos : tombstones) {
            dead.add(LongTag.m_128882_(pos.m_121878_()));
        }
        tag.m_128365_("Tombstones", dead);
        return tag;
    }

    public void add(BlockPos pos) {
        if (pos == null) return;
        // 存入不可变副本，防止传入的可变坐标之后被改动
        if (positions.add(pos.m_7949_())) m_77762_();
    }

    public void remove(BlockPos pos) {
        if (pos == null) return;
        // Removing a position also drops its tombstone; both removals always run, and m_77762_ is
        // called if either one changed something.
        boolean changed = positions.remove(pos);
        changed |= tombstones.remove(pos);
        if (changed) m_77762_();
    }

    public Set<BlockPos> getPositions() {
        // Read-only view, so callers that modify this store while iterating must copy it first.
        return Collections.unmodifiableSet(positions);
    }

    public void clear() {
        // Leaves tombstones untouched.
        if (!positions.isEmpty()) {
            positions.clear();
            m_77762_();
        }
    }

    /**
     * 记录一个墓碑坐标，同时从活跃位置集合中移除。
     * null 与原点坐标会被忽略。
     */
    public void tombstone(BlockPos pos) {
        // The origin is rejected here just as it is for positions in load.
        if (pos == null || BlockPos.f_121853_.equals(pos)) return;
        // 存入不可变副本，防止可变实例污染集合
        BlockPos key = pos.m_7949_();
        positions.remove(key);
        // A repeated tombstone changes nothing; a new one past the limit evicts from the front, so
        // adding a 65th entry removes the earliest and leaves 64.
        if (tombstones.add(key)) {
            // 超出上限时丢弃最早的墓碑
            while (tombstones.size() > MAX_TOMBSTONES) {
                Iterator<BlockPos> it = tombstones.iterator();
                it.next();
                it.remove();
            }
            m_77762_();
        }
    }

    /** 该坐标是否有墓碑记录。 */
    public boolean isTombstoned(BlockPos pos) {
        // Lookup is by coordinate equality, with an early false when the set is empty.
        if (pos == null || tombstones.isEmpty()) return false;
        return tombstones.contains(pos);
    }

    /** 消费（移除）该坐标的墓碑记录。 */
    public void consumeTombstone(BlockPos pos) {
        if (pos == null) return;
        // Only the removal of an existing tombstone triggers m_77762_.
        if (tombstones.remove(pos)) m_77762_();
    }

    public int getTombstoneCount() {
        return tombstones.size();
    }

    public void clearTombstones() {
        if (!tombstones.isEmpty()) {
            tombstones.clear();
            m_77762_();
        }
    }
}
