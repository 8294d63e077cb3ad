/*
 * Registers the OP-level-2 /c4clear command and performs a server-wide sweep of C4 state.
 * executeClear calls clearAll, which visits every ServerLevel in turn. For each level,
 * killLiveEntities removes live C4s found through C4EntityTracker and through the level's loaded
 * entities. Then eraseSavedData turns each persisted position in C4SavedData into a tombstone and
 * empties the list. After all levels, the ModInitializer state is reset to 0 and the stored C4
 * position is cleared. The combined counts come back in Result, which picks the feedback message
 * and becomes the command's return value.
 */
package com.elnenor.c4.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.elnenor.c4.ModInitializer;
import com.elnenor.c4.entity.C4Entity;
import com.elnenor.c4.entity.C4EntityTracker;
import com.elnenor.c4.entity.C4SavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 *  /c4clear —— 管理员「清场」指令：强制移除所有存活的 C4 实体，
 *                      并清掉持久化的 C4 位置记录。
 *
 * 两套来源同时处理：
 *   1. {@link C4EntityTracker} 追踪到的活跃 C4，以及各维度已加载实体中的 C4；
 *   2. {@link C4SavedData}：按维度持久化的位置列表 —— 其中的位置全部转为墓碑记录，
 *      再清空位置列表。
 *
 * 权限：OP level 2。
 */
public class C4ClearCommand {

    /** 清场结果：实际移除的活体数 + 转为墓碑的位置记录数。 */
    public static final class Result {
        /**
         * Number of live C4 entities on which forceRemove was called, summed over all levels.
         */
        public final int removed;
        /**
         * Number of stored positions passed to tombstone, summed over all levels.
         */
        public final int tombstoned;

        Result(int removed, int tombstoned) {
            this.removed = removed;
            this.tombstoned = tombstoned;
        }

        /**
         * Used both to detect the nothing-found case and as the command's integer result.
         */
        public int total() { return removed + tombstoned; }
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("c4clear")
                .requires(source -> source.m_6761_(2)) // OP level 2
                .executes(C4ClearCommand::executeClear));
    }

    /**
     * 执行清场，向执行者反馈结果。
     *
     * @return 本次共清除的 C4 数量（活体 + 遗留记录）
     */
    private static int executeClear(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        // Runs the whole sweep on the server that owns this command source.
        Result result = clearAll(source.m_81377_());

        // The message is chosen by which count is zero; for example removed 3 and tombstoned 0
        // takes the second branch and reports 3.
        if (result.total() == 0) {
            source.m_243053_(Component.m_237113_("§e 没有找到任何C4（记分板状态已重置）。"));
        } else if (result.tombstoned == 0) {
            source.m_243053_(Component.m_237113_("§a 已清除 §e" + result.removed + " §a个C4！"));
        } else if (result.removed == 0) {
            source.m_243053_(Component.m_237113_(
                    "§a 已清除 §e" + result.tombstoned + " §a个C4！§7（它们藏在未加载的区块里，"
                            + "区块一加载就会立刻销毁，不会再倒计时）"));
        } else {
            source.m_243053_(Component.m_237113_(
                    "§a 已清除 §e" + result.removed + " §a个C4！§7另有 §e"
                            + result.tombstoned + " §7个藏在未加载的区块里，区块一加载就会立刻销毁。"));
        }
        return result.total();
    }

    /**
     * 清场主入口：移除所有维度的存活 C4、把持久化位置转为墓碑，
     * 并复位记分板状态字与 C4 坐标。
     *
     * @param server 当前服务器实例
     * @return {@link Result}；传 null 返回全 0
     */
    public static Result clearAll(MinecraftServer server) {
        // A null server yields an empty result without touching any state.
        if (server == null) return new Result(0, 0);
        int removed = 0, tombstoned = 0;
        for (ServerLevel level : server.m_129785_()) {
            removed += killLiveEntities(level);
            tombstoned += eraseSavedData(level);
        }
        // 记分板状态字复位为 0 + C4 坐标清空
        if (ModInitializer.getCurrentC4State(server) != 0) {
            ModInitializer.updateC4State(server, 0);
        }
        // The position is cleared unconditionally, even when no C4 was found.
        ModInitializer.clearC4Position(server);
        return new Result(removed, tombstoned);
    }

    /** 移除指定维度所有存活 C4（tracker 集合 + 当前已加载实体遍历），返回本次移除数。 */
    private static int killLiveEntities(ServerLevel level) {
        int removed = 0;

        // 1. 通过 Tracker 移除活跃的 C4 实体（按维度筛选）
        List<C4Entity> activeC4s = new ArrayList<>(C4EntityTracker.getAllC4());
        for (C4Entity c4 : activeC4s) {
            // The reference comparison keeps only C4s belonging to this level, so each level's
            // pass handles just its own.
            if (!c4.m_213877_() && c4.m_9236_() == level) {
                c4.forceRemove("c4clear");
                removed++;
            }
        }

        // 2. 遍历当前维度已加载的所有实体，补上 tracker 中没有的 C4
        //    收集到列表再处理，避免在遍历迭代器时修改实体状态
        List<Entity> allEntities = new ArrayList<>();
        level.m_8583_().forEach(allEntities::add);

        for (Entity entity : allEntities) {
            // Entities for which m_213877_ is already true are neither removed again nor counted.
            if (entity instanceof C4Entity c4 && !c4.m_213877_()) {
                c4.forceRemove("c4clear");
                removed++;
            }
        }
        return removed;
    }

    /**
     * 把指定维度 SavedData 里的所有 C4 位置转为墓碑记录，然后清空位置列表。
     *
     * @return 本次转为墓碑的位置数量
     */
    private static int eraseSavedData(ServerLevel level) {
        int tombstoned = 0;
        // Fetches the per-level store, creating it if the level has none.
        C4SavedData dataStore = C4SavedData.get(level);
        Set<BlockPos> storedPositions = dataStore.getPositions();
        // Iterates a copy because tombstone removes from the same positions set that getPositions
        // only views, which would otherwise break this loop's iterator.
        for (BlockPos p : new ArrayList<>(storedPositions)) {
            dataStore.tombstone(p);
            tombstoned++;
        }
        // Clears whatever tombstone left behind, such as an origin position that tombstone
        // ignores.
        dataStore.clear();
        // The count is the number of positions that were stored when the loop began.
        return tombstoned;
    }
}
