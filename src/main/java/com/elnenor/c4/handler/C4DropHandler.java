/*
 * Keeps C4 away from players whose team is not in Config.allowedInstallTeams, and turns the C4 a
 * player carries into a marked item entity on death. The server-side player tick and the death
 * handler use the same helpers: check for the item, sum the stacks, clear the slots, then spawn
 * one stack of the summed count at the player's position. Each spawned entity gets a "c4_drop"
 * flag in its persistent data. The pickup handler reads only that flag before it messages the
 * player who picked it up and every online player.
 */
package com.elnenor.c4.handler;

import com.elnenor.c4.Config;
import com.elnenor.c4.network.C4HudPacket;
import com.elnenor.c4.network.PacketHandler;
import com.elnenor.c4.qis4c4;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles C4 drop rules:
 * - Players whose team may not install C4 drop any C4 they carry
 * - C4 is dropped on death when keepInventory is enabled
 * - Pickups of dropped C4 by allowed team players are announced
 */
@Mod.EventBusSubscriber(modid = "qis4c4")
public class C4DropHandler {

    /**
     * Check if player holds C4.
     */
    private static boolean hasC4(Player player) {
        // Scans every slot index from 0 up to m_6643_() and returns on the first matching
        // non-empty stack, so a single item is enough.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == qis4c4.QISC4_ITEM.get()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Count C4 items in inventory.
     */
    private static int getC4Count(Player player) {
        // Adds m_41613_ over all matching stacks, so two slots holding 1 each give 2.
        int count = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == qis4c4.QISC4_ITEM.get()) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Remove all C4 items from player inventory.
     */
    private static void removeAllC4(Player player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == qis4c4.QISC4_ITEM.get()) {
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    // ==================== Team Checking ====================

    private static String getPlayerTeamName(Player player) {
        Team team = player.m_5647_();
        if (team == null) return "";
        return team.m_5758_();
    }

    private static boolean isInstallTeamAllowed(Player player) {
        // A null or empty list turns the restriction off, so every player, with or without a team,
        // counts as allowed.
        if (Config.allowedInstallTeams == null || Config.allowedInstallTeams.isEmpty()) {
            return true;
        }
        String teamName = getPlayerTeamName(player);
        if (teamName.isEmpty()) {
            // A player with no team passes only if the list has an empty-string entry: ["red"]
            // rejects them, ["red", ""] accepts them.
            return Config.allowedInstallTeams.contains("");
        }
        return Config.allowedInstallTeams.contains(teamName);
    }

    /**
     * Check for unauthorized C4 items each tick.
     * Only on END phase to prevent double processing.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // Only run on server side
        if (event.player.m_9236_().f_46443_) return;

        Player player = event.player;

        // Quick check first - if no C4 in inventory, skip
        if (!hasC4(player)) return;

        // If team is allowed, no need to check further
        if (isInstallTeamAllowed(player)) return;

        // Get count and position before removing
        int c4Count = getC4Count(player);
        // The position is read before removal and becomes the spawn point of the dropped entity.
        Vec3 pos = player.m_20182_();

        // Remove all C4 from inventory
        removeAllC4(player);

        // Spawn dropped item with marker
        if (c4Count > 0) {
            // The cleared stacks become one stack, so three slots of one C4 each come back as a
            // single stack of 3.
            ItemStack dropStack = new ItemStack(qis4c4.QISC4_ITEM.get(), c4Count);
            ItemEntity dropItem = new ItemEntity(
                    player.m_9236_(),
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    dropStack
            );

            // Pickup delay and extended lifetime
            dropItem.m_32010_(60);
            dropItem.m_149678_();

            // Mark as dropped C4
            CompoundTag tag = dropItem.getPersistentData();
            // onItemPickup announces only entities that carry this flag, so a drop spawned without
            // it is picked up silently.
            tag.m_128379_("c4_drop", true);

            // If a disallowed player picks the stack up again, they lose it on their next END tick
            // and a new flagged entity spawns. The team check in onItemPickup keeps their pickup
            // unannounced.
            player.m_9236_().m_7967_(dropItem);
        }
    }

    /**
     * Announce pickups of dropped C4 by allowed team players.
     */
    @SubscribeEvent
    public static void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        // Only check actual C4 item pickups
        ItemEntity item = event.getOriginalEntity();
        if (item == null) return;
        CompoundTag tag = item.getPersistentData();
        // Only entities flagged by the two drop paths get past here. C4 dropped any other way
        // produces no messages.
        if (!tag.m_128471_("c4_drop")) return;

        Player player = event.getEntity();

        // Players who fail the team rule pick the item up with no HUD message and no broadcast.
        if (isInstallTeamAllowed(player)) {
            if (player instanceof ServerPlayer serverPlayer) {
                PacketHandler.sendToPlayer(serverPlayer,
                        C4HudPacket.selfMessage(
                                "§a 你已捡起C4！", 2000));
            }

            // Broadcast to all players
            Component globalMsg = Component.m_237113_(
                    "§e" + player.m_7755_().getString() + " §a捡起了C4！");
            if (player.m_20194_() != null) {
                for (ServerPlayer p : player.m_20194_().m_6846_().m_11314_()) {
                    p.m_213846_(globalMsg);
                }
            }

        }
    }

    /**
     * Drop C4 items on death.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // When enableC4Drop is false this handler does nothing.
        if (!Config.enableC4Drop) return;

        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;

        // The cast assumes that any level which passes the f_46443_ check is a ServerLevel. Any
        // other level type would throw ClassCastException here.
        ServerLevel serverLevel = (ServerLevel) player.m_9236_();

        // Only act when keepInventory is enabled
        if (!serverLevel.m_46469_().m_46207_(GameRules.f_46133_)) return;
        if (!hasC4(player)) return;

        int c4Count = getC4Count(player);
        Vec3 pos = player.m_20182_();

        removeAllC4(player);

        ItemStack c4Stack = new ItemStack(qis4c4.QISC4_ITEM.get(), c4Count);
        ItemEntity itemEntity = new ItemEntity(
                serverLevel,
                pos.f_82479_, pos.f_82480_, pos.f_82481_,
                c4Stack
        );

        // The pickup delay is 40 here and 60 in the tick path, so a drop from a death can be
        // collected sooner.
        itemEntity.m_32010_(40);
        itemEntity.m_149678_();

        // Mark as dropped C4
        CompoundTag tag = itemEntity.getPersistentData();
        tag.m_128379_("c4_drop", true);

        serverLevel.m_7967_(itemEntity);

        // Broadcast death message with coordinates
        BlockPos blockPos = itemEntity.m_20183_();
        // The coordinates are the integer block position of the entity just spawned, not the
        // player's raw Vec3.
        String coordText = "§6X:" + blockPos.m_123341_() + " Y:" + blockPos.m_123342_() + " Z:" + blockPos.m_123343_();
        Component message = Component.m_237113_(
                "§c[C4] §e" + player.m_7755_().getString() + " §a被击杀，C4已掉落！坐标: " + coordText);
        if (serverLevel.m_7654_() != null) {
            for (ServerPlayer p : serverLevel.m_7654_().m_6846_().m_11314_()) {
                p.m_213846_(message);
            }
        }
    }
}
