/*
 * Base of the tests: the stand-in loader loads the mod once per JVM (each test class runs in its
 * own), and every test gets a fresh stand-in server. Helpers join players, plant through the
 * item's own use path, tick the server and read what a player was sent.
 */
package com.elnenor.c4;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elnenor.c4.entity.C4Entity;
import com.elnenor.c4.network.C4HudPacket;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

abstract class HostTest {
    static Path gameDir;
    MinecraftServer server;
    ServerLevel level;

    @BeforeAll
    static void loadMod() throws Exception {
        if (gameDir == null) {
            gameDir = Files.createTempDirectory("qis4c4");
            ModLoader.load(gameDir, Dist.CLIENT);
        }
    }

    @BeforeEach
    void startServer() {
        server = new MinecraftServer();
        server.start();
        level = server.m_129783_();
    }

    @AfterEach
    void reset() throws Exception {
        if (Minecraft.m_91087_() != null) Minecraft.m_91087_().close();
        C4Debug.setListener(null);
        Files.deleteIfExists(gameDir.resolve("config/qis4c4-common.toml"));
        ModLoader.loadConfigs(gameDir);
    }

    /** A player joins, standing at x y z on end stone bricks. */
    ServerPlayer join(String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level,
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        player.m_6034_(x, y, z);
        level.m_46597_(player.m_20183_().m_7495_(), Blocks.f_50443_.m_49966_());
        server.m_6846_().placeNewPlayer(player);
        return player;
    }

    /** The player uses a C4 and holds it for the whole install time. */
    C4Entity plant(ServerPlayer player) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(qis4c4.QISC4_ITEM.get()));
        assertEquals(InteractionResult.CONSUME, player.useItem(InteractionHand.MAIN_HAND));
        tick(70);
        List<C4Entity> planted = level.m_45976_(C4Entity.class, player.m_20191_());
        assertEquals(1, planted.size());
        return planted.get(0);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    int score(String objective) {
        Objective o = server.m_129896_().m_83477_(objective);
        return o == null ? -1 : server.m_129896_().m_83471_("#C4", o).m_83400_();
    }

    /** The HUD packets the player was sent since the last call. */
    static List<C4HudPacket> hud(ServerPlayer player) {
        List<C4HudPacket> packets = new ArrayList<>();
        for (Object sent : player.f_8906_.sent) {
            if (sent instanceof FriendlyByteBuf buf) {
                buf.readByte();
                packets.add(C4HudPacket.decode(buf));
            }
        }
        player.f_8906_.sent.removeIf(sent -> sent instanceof FriendlyByteBuf);
        return packets;
    }

    /** The texts of the packets of one kind. */
    static List<String> texts(List<C4HudPacket> packets, byte kind) {
        return packets.stream().filter(p -> p.getKind() == kind).map(C4HudPacket::getText).toList();
    }

    static List<ClientboundSoundPacket> sounds(ServerPlayer player, String sound) {
        return player.f_8906_.sent.stream()
                .filter(p -> p instanceof ClientboundSoundPacket s && s.sound.m_203334_().m_11660_().toString().equals(sound))
                .map(p -> (ClientboundSoundPacket) p).toList();
    }

    static void stone(Level level, BlockPos pos) {
        level.m_46597_(pos, Blocks.STONE.m_49966_());
    }
}
