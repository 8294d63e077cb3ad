/*
 * Keeps a process-wide registry of C4 entities in a concurrent static set shared by all callers.
 * Entities enter through addC4 and leave through removeC4, clear or clearAll. Readers get pruned
 * results, because getAllC4 and getCount first drop entities whose m_213877_ is true.
 */
package com.elnenor.c4.entity;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 追踪并管理所有活跃的C4实体
 */
public class C4EntityTracker {

    // 存储所有活跃的C4实体
    private static final Set<C4Entity> activeC4Entities = ConcurrentHashMap.newKeySet();

    /**
     * 添加C4实体到追踪器
     */
    public static void addC4(C4Entity c4) {
        // Null entities and those for which m_213877_ is already true are never added.
        if (c4 != null && !c4.m_213877_()) {
            activeC4Entities.add(c4);
        }
    }

    /**
     * 从追踪器移除C4实体
     */
    public static void removeC4(C4Entity c4) {
        activeC4Entities.remove(c4);
    }

    /**
     * 获取所有活跃的C4实体
     */
    public static Set<C4Entity> getAllC4() {
        pruneRemoved();
        // Returns a read-only view of the live set, so later additions and removals show through
        // it.
        return Collections.unmodifiableSet(activeC4Entities);
    }

    /**
     * 获取活跃C4的数量
     */
    public static int getCount() {
        pruneRemoved();
        return activeC4Entities.size();
    }

    /**
     * 剔除已被移除的C4实体，防止集合累积失效引用。
     */
    private static void pruneRemoved() {
        if (!activeC4Entities.isEmpty()) {
            // Stale entries are removed lazily on every read rather than when entities go away.
            activeC4Entities.removeIf(c4 -> c4.m_213877_());
        }
    }

    /**
     * 清除追踪器（不杀死实体，只清除追踪引用）
     */
    public static void clear() {
        activeC4Entities.clear();
    }

    /**
     * 移除所有C4实体（discard 尚未移除的实体），然后清空追踪集合。
     */
    public static void clearAll() {
        for (C4Entity c4 : activeC4Entities) {
            if (!c4.m_213877_()) {
                // Calls m_146870_ only on entities for which m_213877_ is still false, then drops
                // every reference.
                c4.m_146870_();
            }
        }
        activeC4Entities.clear();
    }
}
