/*
 * Runs a planted bomb entirely on the server. A three-argument placement starts an 800-tick fuse.
 * Each logic tick then counts down, plays beeps, posts chat alerts, keeps a per-player
 * countdown-sound audience and advances any defuse in progress. Logic is driven either by the
 * entity's own tick or by tickLogicIfNeeded, and lastLogicGameTime makes one game tick count only
 * once. The ending paths are explode, completeDefuse and forceRemove; whichever runs first sets
 * finished, clears defuse data, drops the block from C4SavedData, updates ModInitializer's global
 * state, stops countdown audio and discards the entity. Fuse and defuse state sit in synced entity
 * data and are saved to NBT, and a chunk ticket keeps the area loaded.
 */
package com.elnenor.c4.entity;

import com.elnenor.c4.C4Constants;
import com.elnenor.c4.Config;
import com.elnenor.c4.ModInitializer;
import com.elnenor.c4.network.C4HudPacket;
import com.elnenor.c4.network.PacketHandler;
import com.elnenor.c4.qis4c4;
import com.elnenor.c4.sound.C4Sounds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 地上 C4 的实体：倒计时、拆除和爆炸都由服务端结算。
 *
 * <p>实体不会被推动，普通伤害无效，只允许命令、kill 和特定伤害类型将其清除。</p>
 */
public class C4Entity extends Entity {

    // ---- SynchedEntityData：同步到客户端的状态 ----
    private static final EntityDataAccessor<Integer> DATA_TICKS_LEFT = SynchedEntityData.m_135353_(C4Entity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_PLAYER_PLACED = SynchedEntityData.m_135353_(C4Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_DEFUSE_TICKS = SynchedEntityData.m_135353_(C4Entity.class, EntityDataSerializers.f_135028_);
    /**
     * A total of zero is the marker for "no defuse in progress"; isBeingDefused, getDefuseProgress
     * and tickDefuse all rely on it.
     */
    private static final EntityDataAccessor<Integer> DATA_DEFUSE_TOTAL = SynchedEntityData.m_135353_(C4Entity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the defuser's display name, not the UUID, and is an empty string whenever nobody is
     * defusing.
     */
    private static final EntityDataAccessor<String> DATA_DEFUSER = SynchedEntityData.m_135353_(C4Entity.class, EntityDataSerializers.f_135030_);

    // ---- 生命周期常量 ----
    public static final float WIDTH = 0.70f;
    public static final float HEIGHT = 0.30f;
    /**
     * The same radius and chunk must be passed when adding and removing the ticket, or the release
     * will not match the ticket that was added.
     */
    private static final int CHUNK_TICKET_RADIUS = 2;

    // ---- 倒计时与通知 ----
    /** 已收到倒计时同步的玩家。 */
    private final Set<UUID> countdownAudience = new HashSet<>();
    /**
     * A beep plays once the fuse falls to this value, and each beep lowers it by the interval
     * C4Constants gives for the current fuse.
     */
    private int nextBeepTick;
    /**
     * Each flag makes its chat alert fire only once, and all three are saved so that a reload does
     * not repeat them.
     */
    private boolean announced20;
    private boolean announced10;
    private boolean announced4;

    // ---- 保存状态与创建状态 ----
    private BlockPos c4Pos;
    /**
     * This is not saved, so the tombstone check and saved-data registration run once for each
     * loaded instance, including again after a reload.
     */
    private boolean tombstoneChecked;
    /**
     * This is non-null exactly while a defuse is underway, and it is the saved key used to find
     * the player again.
     */
    private UUID defuserId;
    /**
     * Fallback used when the lookup by UUID fails; findDefuser refreshes or clears it.
     */
    private ServerPlayer defuserRef;
    /**
     * The defuser's position when the defuse started; moving outside
     * C4Constants.withinPushTolerance from it cancels the defuse.
     */
    private Vec3 defuseAnchor;
    /**
     * Guards the ticket so it is added once and released once.
     */
    private boolean forcedChunk;
    /**
     * False for a fresh placement until the first logic tick. When loading from NBT it becomes
     * true if TicksLeft was saved, which skips the planting announcements.
     */
    private boolean initialized;
    /**
     * Set by whichever ending runs first; later endings and logic ticks return early on it.
     */
    private boolean finished;
    /**
     * Starts at Long.MIN_VALUE so that the very first call from either driver always runs.
     */
    private long lastLogicGameTime = Long.MIN_VALUE;

    /** 实体类型注册与读档使用的构造函数；放置时使用下面的三参数构造函数。 */
    public C4Entity(EntityType<? extends C4Entity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    /**
     * @param level        世界
     * @param pos          C4 所在方块位置
     * @param playerPlaced true=玩家安放
     */
    public C4Entity(Level level, BlockPos pos, boolean playerPlaced) {
        this(qis4c4.C4_ENTITY.get(), level);
        this.c4Pos = pos.m_7949_();
        // Centres the entity on the block horizontally, 0.05 above the block's floor. For example,
        // block (10, 64, -3) gives (10.5, 64.05, -2.5).
        this.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.05, pos.m_123343_() + 0.5);
        // 800 ticks is 40 seconds at 20 ticks per second, which matches the 50 ms per tick used in
        // updateCountdownAudience. The alerts at 400, 200 and 80 are therefore at 20, 10 and 4
        // seconds.
        this.setTicksLeft(C4Constants.FUSE_TICKS);
        this.f_19804_.m_135381_(DATA_PLAYER_PLACED, playerPlaced);
        clearDefuseData();
        this.nextBeepTick = C4Constants.BEEP_FIRST_TICK;
        // addC4 is also called when loading from NBT and on the first server tick, so it can run
        // more than once for the same entity.
        C4EntityTracker.addC4(this);
    }

    @Override
    protected void m_8097_() {
        // These defaults hold until the constructor or the NBT load overwrites them, so an entity
        // created from its type alone gets an 800-tick fuse and counts as player-placed.
        this.f_19804_.m_135372_(DATA_TICKS_LEFT, C4Constants.FUSE_TICKS);
        this.f_19804_.m_135372_(DATA_PLAYER_PLACED, true);
        this.f_19804_.m_135372_(DATA_DEFUSE_TICKS, 0);
        this.f_19804_.m_135372_(DATA_DEFUSE_TOTAL, 0);
        this.f_19804_.m_135372_(DATA_DEFUSER, "");
    }

    @Override
    public void onAddedToWorld() {
        super.onAddedToWorld();
        // Tombstone and ticket handling happen only on the server side; the cast below depends on
        // this check.
        if (this.m_9236_().f_46443_) {
            return;
        }
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        // 该位置已被 /c4clear 标记时直接移除。
        if (consumeTombstone(serverLevel)) {
            this.m_146870_();
            return;
        }
        // 加入世界后申请区块加载票据。
        forceChunk(serverLevel);
    }

    /** 若该位置已被 /c4clear 标记，则消耗标记并返回 true。 */
    private boolean consumeTombstone(ServerLevel serverLevel) {
        C4SavedData data = C4SavedData.get(serverLevel);
        if (!data.isTombstoned(getC4Pos())) {
            return false;
        }
        // The mark is used up here, so a later C4 planted on the same block is not removed by it.
        // Setting finished makes every ending path skip its state changes.
        data.consumeTombstone(getC4Pos());
        this.finished = true;
        qis4c4.LOGGER.info("[C4] removed by an earlier /c4clear at {}", getC4Pos().m_123344_());
        return true;
    }

    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // The tracker entry is dropped on any removal from the world, while the ticket release
        // below is limited to real removal.
        C4EntityTracker.removeC4(this);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            qis4c4.LOGGER.debug("[C4] removed from world at {} reason={} removed={} fuse={}",
                    this.m_20183_().m_123344_(), this.m_146911_(), this.m_213877_(), this.getTicksLeft());
        }
        // 只有实体真正被移除时才释放区块票据。
        if (this.m_213877_()) {
            releaseChunk((ServerLevel) this.m_9236_());
        }
    }

    // =====================================================================
    // tick —— 倒计时与拆除在服务端权威
    // =====================================================================
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        ServerLevel sl = (ServerLevel) this.m_9236_();
        // Recording the time here makes a later tickLogicIfNeeded in the same game tick return
        // without taking a second tick off the fuse.
        this.lastLogicGameTime = sl.m_46467_();
        tickLogic(sl);
    }

    /**
     * 供外部驱动逻辑时调用。若同一游戏刻已经跑过逻辑，则不会重复扣时间。
     */
    public void tickLogicIfNeeded() {
        if (this.finished || this.m_213877_()) {
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel sl)) {
            return;
        }
        MinecraftServer server = sl.m_7654_();
        if (server == null) {
            return;
        }
        long now = sl.m_46467_();
        // Equal means this game tick already ran. Example: the entity tick at time 1000 stores
        // 1000, an external call at 1000 returns, and a call at 1001 runs.
        if (this.lastLogicGameTime >= now) {
            return;
        }
        this.lastLogicGameTime = now;
        tickLogic(sl);
    }

    private void tickLogic(ServerLevel sl) {
        // Called on every logic tick; the forcedChunk flag makes repeats cheap and retries after a
        // failed attempt.
        forceChunk(sl);
        // For a fresh placement initialized is still false here, so only the saved-data add runs
        // and onFirstServerTick sets the state. A reloaded entity restores state 1 only when the
        // global state reads 0.
        if (!tombstoneChecked) {
            tombstoneChecked = true;
            if (consumeTombstone(sl)) {
                this.m_146870_();
                return;
            }
            // 把 C4 位置登记到存档数据。
            BlockPos recordedPos = getC4Pos();
            C4SavedData.get(sl).add(recordedPos);

            MinecraftServer srv = sl.m_7654_();
            // 读档恢复的实体若全局状态仍为“无”，则恢复为已安放并写回坐标。
            if (this.initialized && srv != null && ModInitializer.getCurrentC4State(srv) == 0) {
                ModInitializer.updateC4State(srv, 1);
                ModInitializer.updateC4Position(srv, recordedPos.m_123341_(),
                        recordedPos.m_123342_(), recordedPos.m_123343_());
            }
        }

        // 首个服务端刻完成安放流程。
        if (!this.initialized) {
            // The flag is set before the call, so an exception inside onFirstServerTick does not
            // make later ticks repeat the planting announcement.
            this.initialized = true;
            onFirstServerTick(sl);
        }

        // The tombstone branch or an earlier ending may already have finished or removed the
        // entity.
        if (this.finished || this.m_213877_()) {
            return;
        }

        int t = getTicksLeft();

        // 倒计时结束：服务端自行结算爆炸。
        if (t <= 0) {
            // Zero is checked before decrementing, so the blast comes one logic tick after the
            // fuse reaches zero: the fuse goes from 1 to 0 on one tick and explodes on the next.
            explode();
            return;
        }

        t--;
        this.setTicksLeft(t);

        // 按剩余时间决定下一声蜂鸣。
        if (t <= this.nextBeepTick) {
            C4Sounds.beep(sl, this.m_20182_(), t);
            // The next threshold is taken from the current fuse. If the interval at t=40 were 10,
            // the next beep would play at t=30.
            this.nextBeepTick = t - C4Constants.beepIntervalTicks(t);
        }

        // 倒计时 20s/10s/4s 向全体玩家发送聊天提示。
        if (!this.announced20 && t <= 400) {
            broadcast("§eC4 还剩 20 秒！");
            this.announced20 = true;
        }
        if (!this.announced10 && t <= 200) {
            broadcast("§6C4 还剩 10 秒！");
            this.announced10 = true;
        }
        if (!this.announced4 && t <= 80) {
            broadcast("§cC4 即将爆炸！");
            this.announced4 = true;
        }

        // 每 10 tick 刷新一次倒计时听众。
        if (t % 10 == 0) {
            updateCountdownAudience(sl);
        }

        // 拆除进度由服务端权威结算
        if (this.defuserId != null) {
            // Defuse runs after the fuse decrement. If a defuse finishes on the tick the fuse
            // reaches 0, completeDefuse sets finished and the explosion never runs.
            tickDefuse(sl);
        }
    }

    private void onFirstServerTick(ServerLevel sl) {
        MinecraftServer server = sl.m_7654_();
        BlockPos pos = getC4Pos();
        // Together with the add below, this repeats the saved-data registration already done in
        // tickLogic, so a fresh placement writes its position twice.
        ModInitializer.updateC4State(server, 1);
        ModInitializer.updateC4Position(server, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        C4EntityTracker.addC4(this);
        C4SavedData.get(sl).add(pos);
        PacketHandler.sendToLevel(sl, C4HudPacket.notice("§eC4 已被安装", 4000));
        C4Sounds.plantVoice(sl, this.m_20182_());
        // Pushes the countdown sync at once to players already in range instead of waiting for the
        // next tenth tick.
        updateCountdownAudience(sl);
        qis4c4.LOGGER.info("[C4] planted at {}", pos.m_123344_());
    }

    // =====================================================================
    // 区块加载票据
    // =====================================================================

    private void forceChunk(ServerLevel sl) {
        if (this.forcedChunk) {
            return;
        }
        try {
            ChunkPos chunkPos = new ChunkPos(this.m_20183_());
            // The ticket is keyed on the chunk of the entity's current block, and releaseChunk
            // recomputes it the same way; the two match because the entity cannot be pushed. On an
            // exception forcedChunk stays false, so the next tick tries again.
            sl.m_7726_().m_8387_(TicketType.f_9445_, chunkPos, CHUNK_TICKET_RADIUS, chunkPos);
            this.forcedChunk = true;
        } catch (Exception e) {
            qis4c4.LOGGER.warn("[C4] failed to force chunk: {}", e.toString());
        }
    }

    private void releaseChunk(ServerLevel sl) {
        if (!this.forcedChunk) {
            return;
        }
        // The flag is cleared before the call, so a release that throws is not attempted again.
        this.forcedChunk = false;
        try {
            ChunkPos chunkPos = new ChunkPos(this.m_20183_());
            sl.m_7726_().m_8438_(TicketType.f_9445_, chunkPos, CHUNK_TICKET_RADIUS, chunkPos);
        } catch (Exception e) {
            qis4c4.LOGGER.warn("[C4] failed to release chunk: {}", e.toString());
        }
    }

    // =====================================================================
    // 拆除 —— 服务端权威结算
    // =====================================================================

    /**
     * 尝试开始拆除。校验通过：记录拆除者 + 位置锚定 + 同步进度。
     * 校验失败：单播给该玩家原因。返回是否成功开始。
     */
    public boolean tryStartDefuse(ServerPlayer player) {
        if (this.finished || this.m_213877_()) {
            return false;
        }
        // Checks run in this order: team, tool, distance, existing defuser. Each failure messages
        // only this player and leaves state unchanged.
        String denyReason = defuseDenyReason(player);
        if (denyReason != null) {
            PacketHandler.sendToPlayer(player, C4HudPacket.selfMessage(denyReason, 3000));
            return false;
        }
        if (!canUseDefuseTool(player.m_21205_())) {
            PacketHandler.sendToPlayer(player, C4HudPacket.selfMessage("§c需要使用剪刀（5秒）或空手（10秒）拆除C4！", 3000));
            return false;
        }
        // 拒绝超出距离的拆除请求，留少量缓冲。
        if (player.m_20270_(this) > C4Constants.DEFUSE_MAX_RANGE + C4Constants.RANGE_SLACK) {
            PacketHandler.sendToPlayer(player, C4HudPacket.selfMessage("§c距离太远，靠近到 3 格内再拆！", 2000));
            return false;
        }
        if (this.defuserId != null) {
            if (this.defuserId.equals(player.m_20148_())) {
                return true; // 重复点击，忽略
            }
            PacketHandler.sendToPlayer(player, C4HudPacket.selfMessage(
                    "§c已经有人在拆除C4！§7（拆除者: " + getDefuserName() + "）", 2500));
            return false;
        }
        // 开始拆除，锚定当前位置（位移容差，防作弊）
        this.defuserId = player.m_20148_();
        this.defuserRef = player;
        this.defuseAnchor = player.m_20182_();
        // The held stack that passed canUseDefuseTool sets the duration: shears give the shears
        // duration, and otherwise it must be an empty hand.
        boolean shears = player.m_21205_().m_150930_(Items.f_42574_);
        int total = C4Constants.defuseDurationTicks(shears);
        this.f_19804_.m_135381_(DATA_DEFUSE_TOTAL, total);
        // Progress restarts at zero, and a positive total is what marks the defuse as active.
        this.f_19804_.m_135381_(DATA_DEFUSE_TICKS, 0);
        // The synced name is kept for panels and messages, and it is still available when the
        // player can no longer be found.
        this.f_19804_.m_135381_(DATA_DEFUSER, player.m_7755_().getString());
        // 全体公告
        String tool = shears ? "剪刀" : "空手";
        PacketHandler.sendToLevel((ServerLevel) this.m_9236_(), C4HudPacket.notice(
                "§e" + player.m_7755_().getString() + " §f正在用" + tool + "拆除 C4", 6000));
        broadcastDefusePanel((ServerLevel) this.m_9236_(), 0f);
        qis4c4.LOGGER.info("[C4] {} starts defusing with {} ({} ticks)",
                player.m_7755_().getString(), tool, total);
        return true;
    }

    /** 中断拆除。reason 为空时不发公告。 */
    public void cancelDefuse(@Nullable String reason) {
        if (this.defuserId == null) {
            return;
        }
        // The name is read before clearDefuseData, which blanks the synced name.
        String name = getDefuserName();
        clearDefuseData();
        // A null or empty reason only writes the log line, so players see no notice.
        if (reason != null && !reason.isEmpty()) {
            PacketHandler.sendToLevel((ServerLevel) this.m_9236_(), C4HudPacket.notice(
                    "§c" + name + " 拆除中断！§7(" + reason + ")", 2500));
        }
        qis4c4.LOGGER.info("[C4] defuse cancelled: {} ({})", name, reason);
    }

    /** 向全体玩家同步拆除进度面板（进度 0~1）。 */
    private void broadcastDefusePanel(ServerLevel sl, float progress) {
        PacketHandler.sendToLevel(sl, C4HudPacket.defusePanel(getDefuserName(), progress));
    }

    /** 拆除每 tick 结算：校验 -> 推进 -> 完成检测 -> 每 4 tick 同步面板 */
    private void tickDefuse(ServerLevel sl) {
        // May return null; checkDefuseValid turns that into the "defuser left" cancellation.
        ServerPlayer defuser = findDefuser(sl);
        int total = getDefuseTotal();
        // A defuser with no total, for example a saved tag missing DefuseTotal, which reads as 0,
        // is cancelled instead of dividing by zero below.
        if (total <= 0) {
            cancelDefuse("状态异常");
            return;
        }
        String interrupt = checkDefuseValid(defuser);
        if (interrupt != null) {
            cancelDefuse(interrupt);
            return;
        }
        // Completion is checked before storing, so the synced tick count never reaches total. With
        // a total of 100, the 100th valid tick completes the defuse.
        int ticks = getDefuseTicks() + 1;
        if (ticks >= total) {
            completeDefuse(sl, defuser);
            return;
        }
        this.f_19804_.m_135381_(DATA_DEFUSE_TICKS, ticks);
        // The panel is sent on ticks 4, 8, 12 and so on; with a total of 100, tick 40 sends
        // progress 0.4.
        if (ticks % 4 == 0) {
            broadcastDefusePanel(sl, (float) ticks / total);
        }
    }

    // =====================================================================
    // 倒计时声音：按距离向玩家单独同步
    // =====================================================================

    /** 进入配置的倒计时半径时开始同步；离开半径再多 16 格后才停止，避免边界玩家反复切换。 */
    private void updateCountdownAudience(ServerLevel sl) {
        double baseRadius = Config.countdownRadius;
        double audibleRadiusSquared = baseRadius * baseRadius;
        // For example, a radius of 32 adds players within 32 blocks and drops them beyond 48;
        // between the two, a player's membership does not change.
        double forgetRadiusSquared = (baseRadius + 16.0) * (baseRadius + 16.0);
        // Elapsed time assumes the fuse started at 800, at 50 ms per tick. For example, t=600
        // gives (800 - 600) × 50 = 10000.
        int elapsedMilliseconds = (C4Constants.FUSE_TICKS - getTicksLeft()) * 50;
        Set<UUID> observed = new HashSet<>();
        for (ServerPlayer player : sl.m_6907_()) {
            observed.add(player.m_20148_());
            double distanceSquared = player.m_20280_(this);
            boolean known = this.countdownAudience.contains(player.m_20148_());
            // Comparisons use squared distances, and the square root is taken only when a new
            // listener is added.
            if (distanceSquared <= audibleRadiusSquared) {
                if (!known) {
                    this.countdownAudience.add(player.m_20148_());
                    sendCountdownSync(player, elapsedMilliseconds, Math.sqrt(distanceSquared));
                }
                continue;
            }
            if (known && distanceSquared > forgetRadiusSquared) {
                this.countdownAudience.remove(player.m_20148_());
                PacketHandler.sendToPlayer(player, C4HudPacket.countdownStop());
            }
        }
        // UUIDs of players no longer in this level are dropped without a stop packet, so if they
        // come back into range they get a fresh sync.
        this.countdownAudience.retainAll(observed);
    }

    private static void sendCountdownSync(ServerPlayer player, int elapsedMilliseconds, double distance) {
        // 音量随距离衰减
        float vol = 3f * C4Constants.cueVolume(distance);
        PacketHandler.sendToPlayer(player, C4HudPacket.countdownSync(elapsedMilliseconds, vol));
    }

    /** 爆炸 / 拆除完成时向所有在线玩家停止倒计时声音并清空索引。 */
    private void stopCountdownForAll(ServerLevel sl) {
        // The stop packet goes to every player in the level, not only to the current audience.
        this.countdownAudience.clear();
        for (ServerPlayer p : sl.m_6907_()) {
            PacketHandler.sendToPlayer(p, C4HudPacket.countdownStop());
        }
    }

    // =====================================================================
    // 拆除校验 / 完成
    // =====================================================================

    /** 返回中断原因（null=仍有效）。 */
    @Nullable
    private String checkDefuseValid(@Nullable ServerPlayer defuser) {
        // A missing defuser, or one failing either of the state checks, counts as having left.
        if (defuser == null || !defuser.m_6084_() || defuser.m_5833_()) {
            return "拆除者离开";
        }
        if (!canUseDefuseTool(defuser.m_21205_())) {
            return "工具已切换";
        }
        if (defuser.m_20270_(this) > C4Constants.DEFUSE_MAX_RANGE + C4Constants.RANGE_SLACK) {
            return "距离过远";
        }
        // With no anchor the movement check is skipped, and only the tool and distance limits
        // apply.
        if (this.defuseAnchor != null) {
            Vec3 now = defuser.m_20182_();
            double dx = now.f_82479_ - this.defuseAnchor.f_82479_;
            double dy = now.f_82480_ - this.defuseAnchor.f_82480_;
            double dz = now.f_82481_ - this.defuseAnchor.f_82481_;
            if (!C4Constants.withinPushTolerance(dx, dy, dz)) {
                return "移动距离过大";
            }
        }
        return null;
    }

    private void completeDefuse(ServerLevel sl, @Nullable ServerPlayer defuser) {
        // Prefers the live player's name and falls back to the synced name when the player cannot
        // be found.
        String defuserName = defuser != null ? defuser.m_7755_().getString() : getDefuserName();
        this.finished = true;
        clearDefuseData();
        MinecraftServer server = sl.m_7654_();
        // The defuse path sets the global state to 3 and clears the position, while explode sets
        // 2.
        ModInitializer.updateC4State(server, 3);
        ModInitializer.clearC4Position(server);
        C4SavedData.get(sl).remove(getC4Pos());
        stopCountdownForAll(sl);
        C4Sounds.defused(sl, this.m_20182_());
        PacketHandler.sendToLevel(sl, C4HudPacket.notice(
                "§aC4 已被 " + defuserName + " 拆除！", 5000));
        qis4c4.LOGGER.info("[C4] defused by {}", defuserName);
        // Discarding comes last, after all state, saved data and audio have been updated.
        this.m_146870_();
    }

    // =====================================================================
    // 爆炸 —— 服务端权威，不依赖任何方块
    // =====================================================================

    private void explode() {
        // The finished guard makes sure only the first ending applies its state changes.
        if (this.finished) {
            return;
        }
        this.finished = true;
        clearDefuseData();
        ServerLevel sl = (ServerLevel) this.m_9236_();
        MinecraftServer server = sl.m_7654_();
        ModInitializer.updateC4State(server, 2);
        ModInitializer.clearC4Position(server);
        C4SavedData.get(sl).remove(getC4Pos());
        stopCountdownForAll(sl);
        C4Sounds.exploded(sl, this.m_20182_());
        PacketHandler.sendToLevel(sl, C4HudPacket.notice("§cC4 已爆炸！", 5000));
        qis4c4.LOGGER.info("[C4] exploded at {}", this.m_20183_().m_123344_());
        // The explosion uses power 4.0 and ExplosionInteraction.NONE, with no source entity.
        // Because finished is already set, if m_6469_ routes this blast into forceRemove, it only
        // discards the entity.
        sl.m_254849_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                4.0F, Level.ExplosionInteraction.NONE);
        this.m_146870_();
    }

    /**
     * 外部清除（命令、kill、特定伤害）。全局 C4 状态恢复为“无”并清除坐标。
     */
    public void forceRemove(@Nullable String reason) {
        if (this.m_9236_().f_46443_) {
            return;
        }
        // When already finished, for example when reached from its own blast, the state reset and
        // notice are skipped and the entity is only discarded.
        if (!this.finished) {
            this.finished = true;
            clearDefuseData();
            if (this.m_9236_() instanceof ServerLevel sl) {
                C4SavedData.get(sl).remove(getC4Pos());
                C4EntityTracker.removeC4(this);
                MinecraftServer server = sl.m_7654_();
                if (server != null) {
                    // Resets the global state to 0 ("none") instead of the 2 or 3 used by the
                    // other endings.
                    ModInitializer.updateC4State(server, 0);
                    ModInitializer.clearC4Position(server);
                }
                stopCountdownForAll(sl);
                PacketHandler.sendToLevel(sl, C4HudPacket.notice("§7C4 已被清除", 2500));
            }
            qis4c4.LOGGER.info("[C4] force-removed at {} ({})", this.m_20183_().m_123344_(), reason);
        }
        this.m_146870_();
    }

    @Override
    public void m_6074_() {
        // kill 同样走完整的清除流程。
        if (!this.m_9236_().f_46443_) {
            // On the client this does nothing, and the super method is never called on either
            // side.
            forceRemove("kill");
        }
    }

    /**
     * Leaves defuserId null and the synced total at 0, which every reader treats as "no defuse".
     */
    private void clearDefuseData() {
        this.defuserId = null;
        this.defuserRef = null;
        this.defuseAnchor = null;
        this.f_19804_.m_135381_(DATA_DEFUSE_TICKS, 0);
        this.f_19804_.m_135381_(DATA_DEFUSE_TOTAL, 0);
        this.f_19804_.m_135381_(DATA_DEFUSER, "");
    }

    // =====================================================================
    // 持久化：倒计时、蜂鸣与通知进度、位置和拆除状态
    // =====================================================================

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A missing TicksLeft falls back to the full 800-tick fuse.
        this.setTicksLeft(tag.m_128441_("TicksLeft")
                ? tag.m_128451_("TicksLeft") : C4Constants.FUSE_TICKS);
        // PlayerPlaced defaults to true when the key is absent.
        this.f_19804_.m_135381_(DATA_PLAYER_PLACED,
                !tag.m_128441_("PlayerPlaced") || tag.m_128471_("PlayerPlaced"));
        this.nextBeepTick = tag.m_128441_("NextBeepTick") ? tag.m_128451_("NextBeepTick") : C4Constants.BEEP_FIRST_TICK;
        this.announced20 = tag.m_128471_("Announced20");
        this.announced10 = tag.m_128471_("Announced10");
        this.announced4 = tag.m_128471_("Announced4");
        // 存档中有 TicksLeft 说明此前已完成过首次初始化。
        this.initialized = tag.m_128441_("TicksLeft");
        // Without PosX, c4Pos stays unset and getC4Pos later derives it from the entity's
        // position.
        if (tag.m_128441_("PosX")) {
            this.c4Pos = new BlockPos(tag.m_128451_("PosX"), tag.m_128451_("PosY"), tag.m_128451_("PosZ"));
        }
        // 恢复拆除状态
        String defuserUuid = tag.m_128461_("DefuserUUID");
        // A missing key reads as an empty string, so an entity saved with no active defuse skips
        // this block.
        if (!defuserUuid.isEmpty()) {
            try {
                this.defuserId = UUID.fromString(defuserUuid);
                this.defuseAnchor = new Vec3(tag.m_128459_("AnchorX"),
                        tag.m_128459_("AnchorY"), tag.m_128459_("AnchorZ"));
                this.f_19804_.m_135381_(DATA_DEFUSE_TICKS, tag.m_128451_("DefuseTicks"));
                this.f_19804_.m_135381_(DATA_DEFUSE_TOTAL, tag.m_128451_("DefuseTotal"));
                this.f_19804_.m_135381_(DATA_DEFUSER, tag.m_128461_("DefuserName"));
            } catch (IllegalArgumentException e) {
                clearDefuseData();
            }
        }
        C4EntityTracker.addC4(this);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("TicksLeft", this.getTicksLeft());
        tag.m_128379_("PlayerPlaced", this.f_19804_.m_135370_(DATA_PLAYER_PLACED));
        tag.m_128405_("NextBeepTick", this.nextBeepTick);
        tag.m_128379_("Announced20", this.announced20);
        tag.m_128379_("Announced10", this.announced10);
        tag.m_128379_("Announced4", this.announced4);
        if (this.c4Pos != null) {
            tag.m_128405_("PosX", this.c4Pos.m_123341_());
            tag.m_128405_("PosY", this.c4Pos.m_123342_());
            tag.m_128405_("PosZ", this.c4Pos.m_123343_());
        }
        // Defuse fields are written only while a defuse is active, matching the empty-UUID check
        // in the load method.
        if (this.defuserId != null) {
            tag.m_128359_("DefuserUUID", this.defuserId.toString());
            tag.m_128359_("DefuserName", getDefuserName());
            tag.m_128405_("DefuseTicks", getDefuseTicks());
            tag.m_128405_("DefuseTotal", getDefuseTotal());
            if (this.defuseAnchor != null) {
                tag.m_128347_("AnchorX", this.defuseAnchor.f_82479_);
                tag.m_128347_("AnchorY", this.defuseAnchor.f_82480_);
                tag.m_128347_("AnchorZ", this.defuseAnchor.f_82481_);
            }
        }
    }

    // =====================================================================
    // 存取器与客户端查询
    // =====================================================================

    public int getTicksLeft() {
        return this.f_19804_.m_135370_(DATA_TICKS_LEFT);
    }

    public void setTicksLeft(int ticks) {
        // Values are clamped at zero, so setTicksLeft(-5) stores 0 and tickLogic never sees a
        // negative fuse.
        this.f_19804_.m_135381_(DATA_TICKS_LEFT, Math.max(0, ticks));
    }

    public boolean isPlayerPlaced() {
        return this.f_19804_.m_135370_(DATA_PLAYER_PLACED);
    }

    public int getDefuseTicks() {
        return this.f_19804_.m_135370_(DATA_DEFUSE_TICKS);
    }

    public int getDefuseTotal() {
        return this.f_19804_.m_135370_(DATA_DEFUSE_TOTAL);
    }

    public String getDefuserName() {
        return this.f_19804_.m_135370_(DATA_DEFUSER);
    }

    /** 是否正在被拆除 */
    public boolean isBeingDefused() {
        // True only while the entity is unfinished, the total is positive and the ticks are still
        // below the total.
        return !this.finished && getDefuseTotal() > 0 && getDefuseTicks() < getDefuseTotal();
    }

    /** 拆除进度 0~1 */
    public float getDefuseProgress() {
        int total = getDefuseTotal();
        if (total <= 0) {
            return 0f;
        }
        // Clamped to the range 0 to 1; for example, 30 ticks out of 100 gives 0.3.
        return Math.max(0f, Math.min(1f, getDefuseTicks() / (float) total));
    }

    /** 该玩家是否是当前拆除者 */
    public boolean isDefusingBy(@Nullable Player player) {
        return player != null && this.defuserId != null && this.defuserId.equals(player.m_20148_());
    }

    public BlockPos getC4Pos() {
        // Falls back once to the block of the current position and caches it, so later moves would
        // not change it.
        if (this.c4Pos == null) {
            this.c4Pos = this.m_20183_().m_7949_();
        }
        return this.c4Pos;
    }

    @Nullable
    private ServerPlayer findDefuser(ServerLevel sl) {
        if (this.defuserId == null) {
            return null;
        }
        // 优先按 UUID 查询在线玩家并更新缓存，找不到再使用缓存引用。
        if (sl.m_7654_() != null) {
            ServerPlayer authoritative = sl.m_7654_().m_6846_().m_11259_(this.defuserId);
            if (authoritative != null) {
                this.defuserRef = authoritative;
                return authoritative;
            }
        }
        ServerPlayer cached = this.defuserRef;
        // The cached reference is used only if its UUID still matches the defuser.
        if (cached != null && this.defuserId.equals(cached.m_20148_())) {
            return cached;
        }
        this.defuserRef = null;
        return null;
    }

    private static boolean canUseDefuseTool(ItemStack stack) {
        // Shears, or an empty stack, are the only accepted tools.
        return stack.m_150930_(Items.f_42574_) || stack.m_41619_();
    }

    /**
     * 判断玩家的队伍是否允许拆除（由 Config 的 allowed_defuse_teams / allowed_install_teams 决定）。
     * null = 允许；非 null = 不允许，返回发给玩家的拒绝原因。
     *
     * <ul>
     *   <li>allowed_defuse_teams 非空：玩家队伍必须在其中，否则拒绝。</li>
     *   <li>allowed_defuse_teams 留空：allowed_install_teams 中的队伍禁止拆除，其他队伍允许。</li>
     * </ul>
     */
    @Nullable
    private static String defuseDenyReason(Player player) {
        String team = Config.teamNameOf(player);
        List<? extends String> defuseTeams = Config.allowedDefuseTeams;
        // Example: with defuse teams ["CT"], a player in "T" is denied. With defuse teams empty
        // and install teams ["T"], "T" is denied and "CT" is allowed. With both lists empty,
        // everyone is allowed.
        if (defuseTeams != null && !defuseTeams.isEmpty()) {
            return defuseTeams.contains(team) ? null
                    : "§c您的队伍不允许拆除C4！允许的队伍: §e" + String.join(", ", defuseTeams);
        }
        List<? extends String> installTeams = Config.allowedInstallTeams;
        if (installTeams == null || installTeams.isEmpty()) {
            return null;
        }
        return installTeams.contains(team)
                ? "§c你的队伍（" + team + "）是安装队（匪），不能拆除C4！§7（想让同一支队伍也能拆，把它加进 allowed_defuse_teams）"
                : null;
    }

    /** 全体广播（倒计时 20s/10s/4s 进度通知专用，不播声音、不用标题） */
    private void broadcast(String msg) {
        // Only players in this entity's level receive the chat line.
        if (this.m_9236_() instanceof ServerLevel sl) {
            for (ServerPlayer p : sl.m_6907_()) {
                p.m_213846_(Component.m_237113_(msg));
            }
        }
    }

    // =====================================================================
    // 实体行为：贴在地上、禁止一切物理
    // =====================================================================

    @Nonnull
    @Override
    public AABB m_6921_() {
        // The half-width is 0.35. At (10.5, 64.05, -2.5) the box spans x 10.15 to 10.85, y 64.05
        // to 64.35 and z -2.85 to -2.15.
        return new AABB(
                this.m_20185_() - WIDTH / 2, this.m_20186_(),          this.m_20189_() - WIDTH / 2,
                this.m_20185_() + WIDTH / 2, this.m_20186_() + HEIGHT, this.m_20189_() + WIDTH / 2);
    }

    @Nonnull
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    // 扩大拾取判定范围。
    @Override
    public float m_6143_() {
        return 0.8F;
    }

    /**
     * 只有带指定伤害类型标签的伤害会清除 C4，其余伤害无效。
     */
    @Override
    public boolean m_6469_(@Nonnull DamageSource source, float amount) {
        // Only sources with this tag clear the C4, through the full forceRemove path; returning
        // true reports the damage as handled, and every other source returns false.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            forceRemove("damage:" + source.m_19385_());
            return true;
        }
        return false;
    }

    // 对所有伤害来源免疫。
    @Override
    public boolean m_6673_(@Nonnull DamageSource source) {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false; // 不可被推
    }

    @Override
    public boolean m_5829_() {
        return false; // 不与实体碰撞
    }

    @Override
    public boolean m_20147_() {
        return true; // 不会被岩浆等点燃
    }
}
