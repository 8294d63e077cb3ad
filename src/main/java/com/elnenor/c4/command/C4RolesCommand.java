/*
 * Implements /c4roles, open at permission level 0, which tells the caller whether their team may
 * install and defuse C4. The executor reads the caller's team via Config.teamNameOf. It then lists
 * both team whitelists from Config, checking each team against the server scoreboard. Finally it
 * shows the caller's own verdicts from isAllowed and logs the query. A null or empty whitelist
 * admits everyone.
 */
package com.elnenor.c4.command;

import com.mojang.brigadier.CommandDispatcher;
import com.elnenor.c4.Config;
import com.elnenor.c4.qis4c4;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Scoreboard;

/**
 * /c4roles ——— 给玩家查询「你现在能不能装 / 拆 C4」。
 *
 * 显示两套队伍白名单以及执行者自己的队伍和权限：
 *   - allowedInstallTeams（匪）：空清单 = 所有人都行
 *   - allowedDefuseTeams（警）：空清单 = 所有人都行
 */
public final class C4RolesCommand {

    /**
     * Private constructor, since the class only holds static members.
     */
    private C4RolesCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("c4roles")
                // 权限等级 0 —— 所有人都能查。
                .requires(source -> source.m_6761_(0))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    ServerPlayer player = source.m_230896_();
                    // An empty team name means the player has no team.
                    String playerTeam = Config.teamNameOf(player);

                    ServerScoreboard scoreboard = source.m_81377_().m_129896_();

                    source.m_288197_(() -> Component.m_237113_(
                            "§6[C4] §f安装队（匪）: §e" + describe(Config.allowedInstallTeams, scoreboard)), false);
                    source.m_288197_(() -> Component.m_237113_(
                            "§6[C4] §f拆除队（警）: §e" + describe(Config.allowedDefuseTeams, scoreboard)), false);

                    // 显示当前执行者及其队伍；控制台执行时 player 为 null。
                    source.m_288197_(() -> Component.m_237113_(
                            "§6[C4] §f你的队伍: §e" + (player == null ? "控制台"
                                    : playerTeam.isEmpty() ? "无队伍" : playerTeam)), false);

                    // Both verdicts use the same rule; for example with allowedInstallTeams ["T"]
                    // a player on team "CT" gets false, while an empty list gives true.
                    boolean canPlant = isAllowed(Config.allowedInstallTeams, playerTeam);
                    boolean canDefuse = isAllowed(Config.allowedDefuseTeams, playerTeam);
                    source.m_288197_(() -> Component.m_237113_(
                            "§6[C4] §f你的权限: 安装 " + (canPlant ? "§a✔" : "§c✘")
                                    + " §7· §f拆除 " + (canDefuse ? "§a✔" : "§c✘")), false);

                    // Logs the raw lists rather than the decorated text shown to the player.
                    qis4c4.LOGGER.info("[C4] /c4roles by {} (team={}): install={} defuse={}",
                            source.m_81368_(), playerTeam.isEmpty() ? "<none>" : playerTeam,
                            Config.allowedInstallTeams, Config.allowedDefuseTeams);
                    // Always reports success as 1.
                    return 1;
                }));
    }

    /**
     * 列出清单中的队伍，并标出它们在记分板上是否存在。
     * null 或空列表都当作「所有队伍都行」处理。
     */
    private static String describe(@Nullable List<? extends String> teams, Scoreboard scoreboard) {
        // Returns the everyone-allowed label early, so the scoreboard is only queried for
        // non-empty lists.
        if (teams == null || teams.isEmpty())
            return "未设置（所有人都可以）";
        List<String> parts = new ArrayList<>(teams.size());
        for (String team : teams) {
            // An empty entry stands for players without a team, so it is labeled instead of looked
            // up on the scoreboard.
            if (team.isEmpty()) {
                parts.add("\"\"（无队伍玩家）");
                continue;
            }
            // A team counts as present when m_83489_ returns non-null for its name.
            boolean exists = scoreboard.m_83489_(team) != null;
            parts.add("\"" + team + "\"" + (exists ? " §a✔" : " §c✘不存在"));
        }
        // Entries are joined with a colored separator into a single line.
        return String.join("§7, §e", parts);
    }

    /** 清单为空 -> 所有人都行；否则看玩家队伍是否在清单中。 */
    private static boolean isAllowed(@Nullable List<? extends String> teams, String playerTeam) {
        if (teams == null || teams.isEmpty()) return true;
        // Exact string match, so a player with no team passes a non-empty list only when it
        // contains "".
        return teams.contains(playerTeam);
    }
}
