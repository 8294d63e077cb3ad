/* Jobs 4, 5 and 6: /c4clear, /c4roles, and a bomb removed by /kill or by damage. */
package com.elnenor.c4;

import static com.elnenor.c4.network.C4HudPacket.KIND_COUNTDOWN_STOP;
import static com.elnenor.c4.network.C4HudPacket.KIND_NOTICE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnenor.c4.entity.C4Entity;
import com.elnenor.c4.entity.C4SavedData;
import com.elnenor.c4.network.C4HudPacket;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.Test;

class CommandsTest extends HostTest {
    /**
     * A stored position with no live bomb, added to the saved data directly.
     */
    private static final BlockPos UNLOADED = new BlockPos(1200, 65, 1200);

    /**
     * Clears the chat first so get(0) is the first reply of this run.
     */
    private String c4clear(ServerPlayer admin) {
        admin.chat.clear();
        server.runCommand("c4clear", admin.createCommandSourceStack());
        return admin.chat.get(0);
    }

    @Test
    void c4clearRemovesLiveBombsAndTombstonesStoredOnes() {
        ServerPlayer admin = join("Admin", 3.5, 65, 5.5);
        admin.permissionLevel = 2;
        C4Entity c4 = plant(admin);
        tick(1);
        C4SavedData.get(level).add(UNLOADED);

        // One bomb is removed live and one exists only as a stored position. Per the reply, the
        // stored one is destroyed as soon as its chunk loads.
        assertEquals("§a 已清除 §e1 §a个C4！§7另有 §e1 §7个藏在未加载的区块里，区块一加载就会立刻销毁。", c4clear(admin));
        assertTrue(c4.m_213877_());
        // The stored list empties while the unloaded position moves to the tombstones, and all
        // four scores go back to 0.
        assertTrue(C4SavedData.get(level).getPositions().isEmpty());
        assertTrue(C4SavedData.get(level).isTombstoned(UNLOADED));
        assertEquals(List.of(0, 0, 0, 0), List.of(score("c4state"), score("p1score"), score("p2score"), score("p3score")));
    }

    @Test
    void c4clearSaysWhatItFoundAndNeedsOpLevel2() {
        ServerPlayer admin = join("Admin", 3.5, 65, 5.5);
        admin.permissionLevel = 2;
        // With nothing found the command still resets the scoreboard.
        assertEquals("§e 没有找到任何C4（记分板状态已重置）。", c4clear(admin));
        C4Entity c4 = plant(admin);
        tick(1);
        admin.permissionLevel = 1;
        // Below level 2 the command is not available at all, and the bomb stays.
        assertEquals("Unknown or incomplete command", c4clear(admin));
        assertFalse(c4.m_213877_());
        admin.permissionLevel = 2;
        assertEquals("§a 已清除 §e1 §a个C4！", c4clear(admin));
        C4SavedData.get(level).add(UNLOADED);
        // With only the stored position left, the reply switches to the wording for bombs in
        // unloaded chunks.
        assertTrue(c4clear(admin).startsWith("§a 已清除 §e1 §a个C4！§7（它们藏在未加载的区块里"));
    }

    @Test
    void c4rolesTellsTheTeamsAndTheCallersRights() {
        ServerPlayer player = join("Red", 3.5, 65, 5.5);
        server.m_129896_().m_6546_("Red", server.m_129896_().m_83492_("T"));
        // The lists are set directly, which skips normalization; "" stands for teamless players.
        Config.allowedInstallTeams = List.of("T", "");
        Config.allowedDefuseTeams = List.of("CT");

        server.runCommand("c4roles", player.createCommandSourceStack());
        // T exists and gets a tick, while CT gets a cross as not existing. Red is in T, so
        // planting is allowed and defusing is not, since the defuse list only holds CT.
        assertEquals(List.of("§6[C4] §f安装队（匪）: §e\"T\" §a✔§7, §e\"\"（无队伍玩家）",
                "§6[C4] §f拆除队（警）: §e\"CT\" §c✘不存在",
                "§6[C4] §f你的队伍: §eT",
                "§6[C4] §f你的权限: 安装 §a✔ §7· §f拆除 §c✘"), player.chat);

        Config.allowedInstallTeams = List.of();
        ServerPlayer teamless = join("Teamless", 5.5, 65, 5.5);
        server.runCommand("c4roles", teamless.createCommandSourceStack());
        // With an empty install list anyone may plant. chat.get(1), the unchanged defuse line, is
        // skipped, and a teamless player still cannot defuse because the defuse list names CT.
        assertEquals(List.of("§6[C4] §f安装队（匪）: §e未设置（所有人都可以）", "§6[C4] §f你的队伍: §e无队伍",
                "§6[C4] §f你的权限: 安装 §a✔ §7· §f拆除 §c✘"), List.of(teamless.chat.get(0), teamless.chat.get(2), teamless.chat.get(3)));

        // A source with no entity and level 4 sends its replies to standard output. The output is
        // captured here and restored in finally so later tests print normally.
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true, StandardCharsets.UTF_8));
        try {
            server.runCommand("c4roles", new CommandSourceStack(server, null, 4));
        } finally {
            System.setOut(out);
        }
        assertTrue(console.toString(StandardCharsets.UTF_8).contains("§6[C4] §f你的队伍: §e控制台"));
    }

    @Test
    void killAndBypassingDamageClearTheBombOtherDamageDoesNot() {
        ServerPlayer player = join("Player", 3.5, 65, 5.5);
        C4Entity shot = plant(player);
        tick(1);
        // Ordinary damage returns false and leaves the bomb planted with state 1.
        assertFalse(shot.m_6469_(new DamageSource("arrow"), 5f));
        assertFalse(shot.m_213877_());
        assertEquals(1, score("c4state"));
        // A damage source carrying the tag f_268738_ removes the bomb.
        assertTrue(shot.m_6469_(new DamageSource("outOfWorld", DamageTypeTags.f_268738_), 5f));
        assertTrue(shot.m_213877_());

        C4Entity killed = plant(player);
        tick(1);
        // Drains the packets queued by planting, so the list read after the kill holds only what
        // the kill sent.
        hud(player);
        killed.m_6074_();
        assertTrue(killed.m_213877_());
        // A kill clears the scoreboard, announces the removal, stops the countdown and empties the
        // stored positions.
        assertEquals(List.of(0, 0, 0, 0), List.of(score("c4state"), score("p1score"), score("p2score"), score("p3score")));
        List<C4HudPacket> packets = hud(player);
        assertEquals(List.of("§7C4 已被清除"), texts(packets, KIND_NOTICE));
        assertTrue(packets.stream().anyMatch(p -> p.getKind() == KIND_COUNTDOWN_STOP));
        assertTrue(C4SavedData.get(level).getPositions().isEmpty());
    }
}
