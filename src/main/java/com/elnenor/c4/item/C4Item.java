/*
 * Plants a C4Entity after the player holds the item through an uninterrupted use of
 * INSTALL_DURATION ticks. m_7203_ runs getInstallError, starts the use and sends the HUD progress
 * bar. m_5929_ then freezes horizontal motion on each tick. On the tick where remainingUseTicks is
 * 1 it checks again, clears the tombstone record for the spot in C4SavedData, spawns the entity
 * and takes one item. m_5551_ reports an early release as a cancel or an interruption and closes
 * the HUD bar.
 */
package com.elnenor.c4.item;

import com.elnenor.c4.C4Constants;
import com.elnenor.c4.Config;
import com.elnenor.c4.entity.C4Entity;
import com.elnenor.c4.entity.C4SavedData;
import com.elnenor.c4.network.C4HudPacket;
import com.elnenor.c4.network.PacketHandler;
import com.elnenor.c4.qis4c4;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Team;
import net.minecraftforge.registries.ForgeRegistries;

public class C4Item extends Item {

    /**
     * 70 ticks at 20 ticks per second is the 3500 ms passed to installStart. The two values are
     * written separately, so changing one means changing the other.
     */
    private static final int INSTALL_DURATION = C4Constants.PLANT_TICKS; // ticks (3.5 seconds) - player must hold complete
    /**
     * A release after 6 ticks counts as a cancel. A release after 30 ticks counts as an
     * interruption.
     */
    private static final int CANCEL_THRESHOLD_TICKS = 10; // ~0.5 seconds - ticks used below this = cancel

    public C4Item() {
        super(new Properties().m_41487_(1));
    }

    @Nonnull
    @Override
    public UseAnim m_6164_(@Nonnull ItemStack stack) {
        return UseAnim.BLOCK;
    }

    @Override
    public int m_8105_(@Nonnull ItemStack stack) {
        return INSTALL_DURATION;
    }

    /**
     * Returns why the player can't install C4 here, or null if installing is allowed.
     */
    @Nullable
    private static String getInstallError(Player player, Level world) {
        // The checks run in order: team, block underfoot, free space, then no C4 within 1 block of
        // the player's box. The message of the first failing check is returned.
        if (!isInstallTeamAllowed(player)) {
            // This line is reached only when the list is non-null and non-empty, because
            // isInstallTeamAllowed lets everyone through otherwise, so the join never sees null.
            String allowedTeams = String.join(", ",
                    Config.allowedInstallTeams);
            return "§c 您的队伍不允许安装C4！允许的队伍: §e" + allowedTeams;
        }

        String blockId = getStandingBlockId(player, world);
        List<? extends String> allowedBlocks = Config.allowedBlocks;

        // When allowedBlocks is null every block is refused, and the message shows a fixed
        // fallback id instead of a list.
        if (allowedBlocks == null || !allowedBlocks.contains(blockId)) {
            String allowedList = allowedBlocks != null ? String.join(", ", allowedBlocks) : "minecraft:end_stone_bricks";
            return "§c C4只能放置在指定方块上！允许: §e" + allowedList;
        }

        BlockPos placePos = findPlacePos(player, world);
        if (placePos == null) {
            return "§c 无法在此位置安装C4！";
        }

        List<C4Entity> existing = world.m_45976_(C4Entity.class,
                player.m_20191_().m_82400_(1.0));
        if (!existing.isEmpty()) {
            return "§c 附近已经有C4了！";
        }

        return null;
    }

    // Registry id of the block below the player
    private static String getStandingBlockId(Player player, Level world) {
        // The id belongs to the block directly below the player's block position. An unregistered
        // block gives "", which matches only an empty-string list entry.
        BlockPos belowPos = player.m_20183_().m_7495_();
        BlockState belowState = world.m_8055_(belowPos);
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(belowState.m_60734_());
        return key == null ? "" : key.toString();
    }

    @Nullable
    private static BlockPos findPlacePos(Player player, Level world) {
        BlockPos pos = player.m_20183_();
        // Tries the player's own block, then the one above it, and returns the first where
        // m_247087_ holds. Returns null when neither does.
        if (world.m_8055_(pos).m_247087_()) return pos;

        BlockPos above = pos.m_7494_();
        if (world.m_8055_(above).m_247087_()) return above;

        return null;
    }

    /**
     * Same rule as in C4DropHandler, written inline: a player with no team maps to "" and passes
     * only if the list contains it.
     */
    private static boolean isInstallTeamAllowed(Player player) {
        if (Config.allowedInstallTeams == null || Config.allowedInstallTeams.isEmpty()) {
            return true;
        }

        Team team = player.m_5647_();
        String teamName = team == null ? "" : team.m_5758_();

        return Config.allowedInstallTeams.contains(teamName);
    }

    // ==================== Networking ====================

    private static void sendSelf(Level world, Player player, String message, int duration) {
        // Messages go only from the server to a ServerPlayer. Calls made on the client send
        // nothing.
        if (world.f_46443_) return;
        if (player instanceof ServerPlayer serverPlayer) {
            PacketHandler.sendToPlayer(serverPlayer,
                    C4HudPacket.selfMessage(message, duration));
        }
    }

    // ==================== Use/Finish ====================

    @Override
    @Nonnull
    public InteractionResultHolder<ItemStack> m_7203_(@Nonnull Level world,
                                                   @Nonnull Player player,
                                                   @Nonnull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        String error = getInstallError(player, world);
        // When any check fails, the failure result is returned before the use starts, so no HUD
        // bar is shown for this attempt.
        if (error != null) {
            sendSelf(world, player, error, 3000);
            return InteractionResultHolder.m_19100_(stack);
        }

        player.m_6672_(hand);
        // Send install start packet to client for HUD progress bar
        if (!world.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            PacketHandler.sendToPlayer(serverPlayer,
                    C4HudPacket.installStart(3500));
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * Re-check conditions each tick during use.
     */
    @Override
    public void m_5929_(@Nonnull Level world, @Nonnull LivingEntity user,
                           @Nonnull ItemStack stack, int remainingUseTicks) {
        if (world.f_46443_ || !(user instanceof Player player)) return;

        // Lock movement while using C4
        int usedTicks = INSTALL_DURATION - remainingUseTicks;
        // usedTicks = 70 - remaining. remaining 70 gives 0 and no lock. remaining 1 gives 69 and
        // the lock applies. The y velocity is kept, so a falling player keeps falling.
        if (usedTicks > 0 && usedTicks < INSTALL_DURATION) {
            player.m_20334_(0.0, player.m_20184_().f_82480_, 0.0);
            player.m_6858_(false);
            player.f_19864_ = true;
        }

        // Complete the install on the last use tick
        if (remainingUseTicks != 1) return;

        // Verify conditions before completing install
        String error = getInstallError(player, world);
        // All checks run again because things can change during the hold, such as another C4
        // planted nearby. On failure nothing is spawned and the item is kept.
        if (error != null) {
            sendSelf(world, player, error, 3000);
            return;
        }

        // Find valid placement position
        BlockPos placePos = findPlacePos(player, world);
        if (placePos == null) {
            sendSelf(world, player, "§c 无法在此位置安装C4！", 2000);
            return;
        }

        // Place sound
        world.m_5594_(null, placePos,
                SoundEvents.f_12215_.m_203334_(), SoundSource.BLOCKS,
                0.8F, 0.9F);

        // Clear any tombstone at this spot and spawn the C4 entity
        if (world instanceof ServerLevel serverLevel) {
            C4SavedData saved = C4SavedData.get(serverLevel);
            saved.consumeTombstone(placePos);
            C4Entity c4 = new C4Entity(serverLevel, placePos, true);
            serverLevel.m_7967_(c4);
        }

        // Client feedback
        sendSelf(world, player, "§a C4已安装在脚下，40秒后引爆 ", 3000);
        if (player instanceof ServerPlayer serverPlayer) {
            PacketHandler.sendToPlayer(serverPlayer,
                    C4HudPacket.installEnd());
        }

        // Consume item (unless creative)
        if (!player.m_150110_().f_35937_) {
            // The item is consumed only for players whose f_35937_ flag is false.
            stack.m_41774_(1);
        }

        qis4c4.LOGGER.info("[C4] {} planted at {}", player.m_7755_().getString(), placePos.m_123344_());
    }

    /**
     * Called when player stops using the item (release early).
     */
    @Override
    public void m_5551_(@Nonnull ItemStack stack, @Nonnull Level world,
                              @Nonnull LivingEntity user, int timeCharged) {
        if (world.f_46443_ || !(user instanceof Player player)) return;

        // Calculate how many ticks were used
        int ticksUsed = INSTALL_DURATION - timeCharged;

        if (ticksUsed < INSTALL_DURATION) {
            // Incomplete - determine if intentional cancel or interruption
            if (ticksUsed < CANCEL_THRESHOLD_TICKS) {
                // Short release = intentional cancel
                sendSelf(world, player, "§c 安装已取消！", 2000);
            } else {
                // Longer hold = interrupted
                sendSelf(world, player, "§c 安装中断！请长按完成安装", 2000);
            }
        }

        // Send install end packet to client
        if (player instanceof ServerPlayer serverPlayer) {
            // installEnd is sent on every release, whether it counted as a cancel or an
            // interruption, so the HUD bar is closed either way.
            PacketHandler.sendToPlayer(serverPlayer,
                    C4HudPacket.installEnd());
        }
    }
}
