/*
 * Runs an in-game self test of the C4 mod on a live server, then halts the JVM with exit code 0 or
 * 1. onServerStarted arms a tick counter. onServerTick waits 20 end-of-tick ticks and runs phase
 * one, which holds every synchronous check and drives C4 entities by calling m_8119_ directly. It
 * then waits 80 real ticks and runs phase two, which measures how far two armed bombs moved on
 * their own. A C4Debug listener copies beeps, HUD packets and sounds into static lists that the
 * check helpers scan. The tests share one world, scoreboard and tracker, so their order matters.
 */
package com.elnenor.c4.test;

import com.mojang.authlib.GameProfile;
import com.elnenor.c4.C4Constants;
import com.elnenor.c4.C4Debug;
import com.elnenor.c4.Config;
import com.elnenor.c4.ModInitializer;
import com.elnenor.c4.command.C4ClearCommand;
import com.elnenor.c4.entity.C4Entity;
import com.elnenor.c4.entity.C4EntityTracker;
import com.elnenor.c4.entity.C4SavedData;
import com.elnenor.c4.handler.C4DropHandler;
import com.elnenor.c4.network.C4HudPacket;
import com.elnenor.c4.qis4c4;
import com.elnenor.c4.sound.CountdownSegments;
import com.elnenor.c4.util.DroppedC4Locator;
import com.elnenor.c4.util.MarkerMath;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;

/**
 * In-game self test for the C4 mod logic.
 *
 * Enabled through {@code -Dqis4c4.selftest=true} or the {@code C4_SELFTEST}
 * environment variable.
 */
public final class SelfTest {

  /**
   * Read through Boolean.getBoolean, so only a property value of "true" (ignoring case) enables
   * the test; isEnabled also accepts the environment variable.
   */
  private static final String ENABLE_PROPERTY = "qis4c4.selftest";

  /** Ticks to wait after the server starts before any logic change is made. */
  private static final int SETTLE_TICKS = 20;

  /**
   * Ticks the real server loop is left untouched for afterwards, proving that
   * the fuse really advances with time instead of being advanced by hand.
   */
  private static final int REAL_TICK_TICKS = 80;

  /**
   * Names of passed and failed checks in the order they ran; reportAndExit and writeReport read
   * them for the summary and the report file.
   */
  private static final List<String> PASSED = new ArrayList<>();
  private static final List<String> FAILED = new ArrayList<>();

  /**
   * Filled by the C4Debug listener. Every helper that iterates one of these lists holds the list's
   * own lock, as Collections.synchronizedList requires for iteration. Tests clear a list before a
   * step, so the helpers only see what that step produced.
   */
  private static final List<C4HudPacket> PACKETS =
      Collections.synchronizedList(new ArrayList<>());
  /**
   * The ticksLeft value of each onBeep call, in order. testExplosion compares the gaps between
   * entries, and phase two counts how many arrived during the real-tick wait.
   */
  private static final List<Integer> BEEPS =
      Collections.synchronizedList(new ArrayList<>());
  private static final List<SoundRecord> SOUNDS =
      Collections.synchronizedList(new ArrayList<>());

  /** A played sound, recorded to check which clip is wired to which event. */
  private record SoundRecord(SoundEvent event, float volume, float pitch) {
    /**
     * A null event or a null m_11660_ never matches. Volume and pitch are floats, so they are
     * compared within 0.0001 rather than exactly.
     */
    boolean matches(String path, float expectedVolume, float expectedPitch) {
      if (event == null || event.m_11660_() == null) return false;
      return path.equals(event.m_11660_().m_135815_())
          && Math.abs(volume - expectedVolume) < 0.0001F
          && Math.abs(pitch - expectedPitch) < 0.0001F;
    }

    /**
     * Path-only variant, used to prove that a clip was not played at any volume.
     */
    boolean isPath(String path) {
      return event != null
          && event.m_11660_() != null
          && path.equals(event.m_11660_().m_135815_());
    }
  }

  /** Packets keyed by the player that received them, for countdown sync checks. */
  private static final Map<UUID, List<C4HudPacket>> PACKETS_BY_PLAYER =
      Collections.synchronizedMap(new HashMap<>());

  /**
   * Captured in onServerStarted; readScore and the scoreboard state checks read through it, so no
   * test can run before that event.
   */
  private static MinecraftServer server;

  /**
   * 0 before the server starts, 1 while waiting to run phase one, 2 while waiting for phase two;
   * only onServerTick advances it.
   */
  private static int phase = 0;
  /**
   * waitTicks counts END-phase ticks since the last arm, waitTarget is the count that triggers the
   * next phase, and waiting gates the whole tick handler.
   */
  private static int waitTicks = 0;
  private static boolean waiting = false;
  private static int waitTarget = SETTLE_TICKS;

  private static ServerLevel level;
  /**
   * The two bombs left armed at the end of phase one and inspected by phase two.
   */
  private static C4Entity farC4;
  private static C4Entity timedC4;
  /**
   * Snapshots taken right after timedC4's first m_8119_ call: fuse, game time and beep count.
   * Phase two subtracts them to learn what happened during the real-tick wait.
   */
  private static int timedC4StartTicks;
  private static long timedC4StartGameTime;
  private static int beepsAtPhaseStart;

  private SelfTest() {}

  /**
   * Either switch is enough, and the environment variable is compared ignoring case, so "TRUE"
   * works too.
   */
  public static boolean isEnabled() {
    return Boolean.getBoolean(ENABLE_PROPERTY)
        || "true".equalsIgnoreCase(System.getenv("C4_SELFTEST"));
  }

  @SubscribeEvent
  public static void onServerStarted(ServerStartedEvent event) {
    // Only arms the wait, so the world gets SETTLE_TICKS ticks before the first test changes
    // anything.
    server = event.getServer();
    level = server.m_129783_();
    phase = 1;
    waitTarget = SETTLE_TICKS;
    waitTicks = 0;
    waiting = true;
    qis4c4.LOGGER.info(
        "[C4][SelfTest] scheduled, waiting {} ticks for the world to settle", SETTLE_TICKS);
  }

  @SubscribeEvent
  public static void onServerTick(TickEvent.ServerTickEvent event) {
    // Only END-phase ticks count, so each server tick adds one to waitTicks. While waiting is
    // false (before start, after phase two began, or after a crash) the handler does nothing.
    if (event.phase != TickEvent.Phase.END || !waiting) {
      return;
    }
    // Pre-increment, so with waitTarget 20 the phase runs on the 20th counted tick.
    if (++waitTicks < waitTarget) {
      return;
    }
    // Cleared before the phase runs, so a phase that throws is never retried on the next tick.
    waiting = false;
    try {
      if (phase == 1) {
        runPhaseOne();
        // Re-arms the counter so phase two runs REAL_TICK_TICKS server ticks later, while the
        // server loop alone advances the armed bombs.
        phase = 2;
        waitTarget = REAL_TICK_TICKS;
        waitTicks = 0;
        waiting = true;
      } else if (phase == 2) {
        // runPhaseTwo ends in reportAndExit, which halts the JVM, so nothing follows it.
        runPhaseTwo();
      }
    } catch (Throwable t) {
      // Any throwable is recorded as one failure and ends the run at once; the rest of that phase
      // and any later phase never run.
      fail("unexpected exception: " + t);
      qis4c4.LOGGER.error("[C4][SelfTest] crashed", t);
      reportAndExit();
    }
  }

  // ---------------------------------------------------------------------------
  // Phase 1: logic checks, driven tick by tick on the main server thread.
  // ---------------------------------------------------------------------------

  private static void runPhaseOne() {
    // Installed before the clean-up and the tests so that every beep, packet and sound they cause
    // is captured; reportAndExit removes it again.
    C4Debug.setListener(
        new C4Debug.Listener() {
          @Override
          public void onBeep(ServerLevel lvl, Vec3 bombPos, int ticksLeft) {
            BEEPS.add(ticksLeft);
          }

          @Override
          public void onPacket(ServerPlayer player, C4HudPacket packet) {
            PACKETS.add(packet);
            // The map lock makes create-if-absent and add one step; firstPacket takes the same
            // lock before reading.
            synchronized (PACKETS_BY_PLAYER) {
              PACKETS_BY_PLAYER
                  .computeIfAbsent(
                      player.m_20148_(),
                      key -> Collections.synchronizedList(new ArrayList<>()))
                  .add(packet);
            }
          }

          @Override
          public void onSound(
              ServerLevel lvl, SoundEvent event, Vec3 bombPos, float volume, float pitch) {
            SOUNDS.add(new SoundRecord(event, volume, pitch));
          }
        });

    // Clean slate: remove leftover C4 entities and reset persistent state.
    for (Entity e : level.m_8583_()) {
      // C4 entities already present would add their own beeps, packets and scoreboard changes to
      // the counts below, so they are removed with m_146870_.
      if (e instanceof C4Entity) {
        e.m_146870_();
      }
    }
    // Empties the tracker and sets the scoreboard state to 0, so the first plant check starts from
    // a known state.
    C4EntityTracker.clearAll();
    ModInitializer.updateC4State(server, 0);

    BlockPos origin = new BlockPos(40, 100, 40);
    // Builds the floor around (40,100,40). Nearby test positions such as (40,100,44) and
    // (40,100,48) lie inside it.
    Platform.prepare(level, origin);

    // The pure math and codec checks come first because they need no world.
    testPureMath();
    testPacketCodec();

    // Each distinct name gives its own profile and UUID. The planter stands on the origin, so
    // testPlant plants at (40,100,40).
    FakePlayer planter = fakePlayer(level, "C4Planter", new Vec3(40.5, 100.0, 40.5));
    FakePlayer defuser = fakePlayer(level, "C4Defuser", new Vec3(43.5, 100.0, 40.5));
    FakePlayer intruder = fakePlayer(level, "C4Intruder", new Vec3(43.5, 100.0, 41.5));

    // These tests share the level, tracker, saved data and scoreboard, so the order is fixed.
    // Several tidy up for the next one: testSummon resets the state to 0, and testRemoval clears
    // saved data and tombstones.
    testPlant(level, planter);
    testExplosion(level);
    testDefuse(level, defuser, intruder);
    testPersistence(level);
    testSummon(level);
    testRemoval(level);
    testMarker(level);
    testTeamRoles(level);
    testSoundIdentity(level);
    testCountdownSync(level);

    // Far-from-player C4 for the real-tick phase: no player is near it, so
    // only the server's own tick can advance it.
    BlockPos farPos = new BlockPos(600, 100, 600);
    // Placed far from every fake player. It gets one manual m_8119_ call and is then left to the
    // server; phase two takes 800 minus what is left, so this call counts as one consumed tick.
    Platform.prepareSingle(level, farPos);
    farC4 = new C4Entity(level, farPos, true);
    level.m_7967_(farC4);
    farC4.m_8119_();

    // Nearby C4 for the real-tick beep check.
    BlockPos nearPos = new BlockPos(40, 100, 52);
    timedC4 = new C4Entity(level, nearPos, true);
    // Set before the first m_8119_ call, so the snapshot below reads the value after it. At one
    // tick per call, as testSummon checks, 109 are left, and about 29 remain after the 80-tick
    // wait, so the bomb is still armed when phase two reads it.
    timedC4.setTicksLeft(110);
    level.m_7967_(timedC4);
    timedC4.m_8119_();
    timedC4StartTicks = timedC4.getTicksLeft();
    // Game time is the clock phase two compares against; it does not depend on how often the
    // entity was ticked by hand.
    timedC4StartGameTime = level.m_46467_();
    beepsAtPhaseStart = BEEPS.size();

    qis4c4.LOGGER.info(
        "[C4][SelfTest] phase 1 done, waiting {} ticks for real-time checks", REAL_TICK_TICKS);
  }

  // ---------------------------------------------------------------------------
  // Phase 2: fuse advances by itself once no player is ticking anything.
  // ---------------------------------------------------------------------------

  private static void runPhaseTwo() {
    // Example: 80 server ticks pass and the fuse drops by 80, so elapsed=80 and consumed=80. That
    // clears the lower bound of 40 and stays under the upper bound elapsed+5=85, which leaves 5
    // ticks of slack.
    int elapsed = (int) (level.m_46467_() - timedC4StartGameTime);
    int consumed = timedC4StartTicks - timedC4.getTicksLeft();
    int beeps = BEEPS.size() - beepsAtPhaseStart;
    
    qis4c4.LOGGER.info(
        "[C4][SelfTest] real-tick check: elapsed={} fuseConsumed={} beeps={}",
        elapsed, consumed, beeps);
    
    check("real server ticks advance the fuse", consumed >= REAL_TICK_TICKS / 2);
    check("fuse advances at roughly 20 ticks per second", consumed <= elapsed + 5);
    check("beeps keep coming from the real tick loop", beeps >= 2);

    // farC4 started at 800 and had one manual m_8119_ call in phase one, so that tick is included
    // here.
    int farConsumed = 800 - farC4.getTicksLeft();
    // Shifting block coordinates right by 4 gives chunk coordinates, e.g. 600 >> 4 = 37. A
    // non-null result from m_7131_ is what this check counts as loaded.
    boolean farChunkLoaded = level.m_7726_().m_7131_(
        farC4.m_146903_() >> 4, farC4.m_146907_() >> 4) != null;
    // m_143340_ is only logged, never checked.
    qis4c4.LOGGER.info(
        "[C4][SelfTest] far C4: consumed={} chunkLoaded={} entityTicking={} "
            + "(entityTicking 仅供参考)",
        farConsumed, farChunkLoaded, level.m_143340_(farC4.m_20183_()));
    check("far C4 chunk stays loaded while armed", farChunkLoaded);
    check("far C4 keeps counting down with no player nearby", farConsumed >= REAL_TICK_TICKS / 2);

    farC4.m_146870_();
    timedC4.m_146870_();
    reportAndExit();
  }

  // ---------------------------------------------------------------------------
  // Pure math and codec: no world needed.
  // ---------------------------------------------------------------------------

  private static void testPureMath() {
    // Worked values for the formula below: t=800 gives progress 0 and 40*(1-0)=40. t=400 gives
    // progress 0.5 and 40*(1-0.4)=24. t=1 gives about 40*0.201=8.04, truncated to 8.
    check("beep interval at full fuse is 2s",
        C4Constants.beepIntervalTicks(800) == 40);
    check("beep interval at half fuse is 24 ticks",
        C4Constants.beepIntervalTicks(400) == 24);
    check("beep interval clamps at min", C4Constants.beepIntervalTicks(1) == 8);
    // For Integer.MAX_VALUE the check expects 40, so fuse values above 800 must act like a full
    // fuse.
    check("beep interval clamps at max", C4Constants.beepIntervalTicks(Integer.MAX_VALUE) == 40);

    // Original formula: progress = 1 - t/800; interval = max(8, (int)(40*(1-0.8*progress)))
    boolean mathMatches = true;
    // Compares every t from 0 to 800 with the formula, using the same float arithmetic and int
    // truncation, and stops at the first mismatch.
    for (int t = 0; t <= 800; t++) {
      float progress = 1.0F - t / 800.0F;
      int expected = Math.max(8, (int) (40.0F * (1.0F - progress * 0.8F)));
      if (C4Constants.beepIntervalTicks(t) != expected) {
        mathMatches = false;
        break;
      }
    }
    check("beep interval matches the original formula everywhere", mathMatches);

    // Interval must only decrease as the fuse runs out.
    boolean monotonic = true;
    // Walking t down from 800, each interval must be no larger than the one before and inside
    // 8..40. Starting at Integer.MAX_VALUE lets the first value pass the comparison.
    int lastInterval = Integer.MAX_VALUE;
    for (int t = 800; t >= 0; t--) {
      int interval = C4Constants.beepIntervalTicks(t);
      if (interval > lastInterval || interval < 8 || interval > 40) {
        monotonic = false;
        break;
      }
      lastInterval = interval;
    }
    check("beep interval never increases and stays in range", monotonic);

    // Exact float equality, so cueVolume must return exactly 1.0F at distance 0 and exactly 0.65F
    // far away.
    check("cue volume is full at zero distance", C4Constants.cueVolume(0.0) == 1.0F);
    check("cue volume never drops below floor",
        C4Constants.cueVolume(10000.0) == 0.65F);
    check("cue volume decreases with distance",
        C4Constants.cueVolume(10.0) > C4Constants.cueVolume(150.0));

    // Together these pin the horizontal tolerance between 0.9 and 1.5 blocks, while a 1.4-block
    // vertical offset must still pass.
    check("small push is tolerated", C4Constants.withinPushTolerance(0.5, 0.0, 0.5));
    check("0.9 block push is tolerated", C4Constants.withinPushTolerance(0.9, 0.0, 0.0));
    check("1.5 block walk is not tolerated", !C4Constants.withinPushTolerance(1.5, 0.0, 0.0));
    check("vertical knock-up is tolerated inside tolerance",
        C4Constants.withinPushTolerance(0.0, 1.4, 0.0));

    // 100 and 200 ticks are 5 and 10 seconds at 20 ticks per second.
    check("shears defuse takes 5s", C4Constants.defuseDurationTicks(true) == 100);
    check("hand defuse takes 10s", C4Constants.defuseDurationTicks(false) == 200);
  }

  private static void testPacketCodec() {
    C4HudPacket original = C4HudPacket.notice("§eC4 已被安装", 4000);
    // Unpooled buffers are reference-counted, so the finally block releases it even if encoding,
    // decoding or a check throws. Both FriendlyByteBuf wrappers share this buffer: encode advances
    // its writer index, and decode reads from the reader index, which is still at the start.
    ByteBuf buf = Unpooled.buffer();
    try {
      C4HudPacket.encode(original, new FriendlyByteBuf(buf));
      C4HudPacket copy = C4HudPacket.decode(new FriendlyByteBuf(buf));
      check("hud packet roundtrip keeps kind", copy.getKind() == original.getKind());
      check("hud packet roundtrip keeps text", original.getText().equals(copy.getText()));
      check("hud packet roundtrip keeps duration", copy.getDurationMs() == 4000);
    } finally {
      buf.release();
    }

    // A second packet kind that carries a name and a float. The float must survive the roundtrip
    // within 0.001.
    C4HudPacket defusePanel = C4HudPacket.defusePanel("C4Defuser", 0.42F);
    ByteBuf panelBuf = Unpooled.buffer();
    try {
      C4HudPacket.encode(defusePanel, new FriendlyByteBuf(panelBuf));
      C4HudPacket copy = C4HudPacket.decode(new FriendlyByteBuf(panelBuf));
      check("defuse panel roundtrip keeps name", "C4Defuser".equals(copy.getText()));
      check("defuse panel roundtrip keeps progress",
          Math.abs(copy.getValue() - 0.42F) < 0.001F);
      check("defuse panel kind", copy.getKind() == C4HudPacket.KIND_DEFUSE_PANEL);
    } finally {
      panelBuf.release();
    }
  }

  // ---------------------------------------------------------------------------
  // Real gameplay paths, driven through the C4 item and C4Entity directly.
  // ---------------------------------------------------------------------------

  private static void testPlant(ServerLevel level, FakePlayer planter) {
    // Captured before use, because the planted C4 is later looked up around this block.
    BlockPos plantPos = planter.m_20183_();
    PACKETS.clear();

    // A fresh one-item stack in the main hand. The use call starts planting, and the loop below
    // completes it.
    ItemStack stack = new ItemStack(qis4c4.QISC4_ITEM.get());
    planter.m_21008_(InteractionHand.MAIN_HAND, stack);

    InteractionResultHolder<ItemStack> result =
        stack.m_41720_().m_7203_(level, planter, InteractionHand.MAIN_HAND);
    // The planter is expected to get a KIND_INSTALL_START packet as soon as use is accepted.
    check("item use is accepted on allowed block", result.m_19089_().m_19077_());
    check("install progress packet is sent to planter", hasPacket(C4HudPacket.KIND_INSTALL_START));

    // m_8105_ gives the length of the loop below; the check expects 70 ticks, i.e. 3.5 s.
    int duration = stack.m_41720_().m_8105_(stack);
    check("install duration is 3.5s", duration == 70);

    // Drive the use-tick path, like a player holding right click for the
    // full duration.
    for (int remaining = duration - 1; remaining >= 1; remaining--) {
      // Called once for each remaining value from 69 down to 1, which is 69 calls for a duration
      // of 70, just as the remaining-use count falls while the button is held. Remaining 0 is
      // never passed.
      stack.m_41720_().m_5929_(level, planter, stack, remaining);
    }

    C4Entity c4 = findC4(level, plantPos);
    check("C4 entity was created", c4 != null);
    // Stops here when nothing was planted, since the checks below would throw on null and end the
    // whole run through the crash handler.
    if (c4 == null) return;

    check("item stack was consumed", planter.m_21205_().m_41619_());
    check("fuse starts at 40s", c4.getTicksLeft() == 800);
    // The notice and scoreboard checks run only after this first m_8119_ call.
    c4.m_8119_();
    check("C4 已被安装 notice is broadcast", hasNotice("已被安装"));
    check("scoreboard state is PLACED",
        ModInitializer.getCurrentC4State(server) == 1);
    // readScore returns Integer.MIN_VALUE for a missing objective, so a missing objective fails
    // instead of matching a zero coordinate.
    check("scoreboard position is stored",
        readScore("p1score") == plantPos.m_123341_()
            && readScore("p2score") == plantPos.m_123342_()
            && readScore("p3score") == plantPos.m_123343_());
    check("C4 is registered in tracker", C4EntityTracker.getAllC4().contains(c4));
  }

  private static void testExplosion(ServerLevel level) {
    BlockPos pos = new BlockPos(45, 100, 40);
    C4Entity c4 = new C4Entity(level, pos, true);
    level.m_7967_(c4);
    c4.m_8119_();
    // Cleared after the first call, so the lists hold only what the countdown itself produces.
    // That is why expectedBeepCount starts its replay at 799.
    BEEPS.clear();
    PACKETS.clear();

    // The guard caps the loop at 840 calls, 40 more than the 800-tick fuse, so a bomb that never
    // goes off fails the check instead of looping forever.
    int guard = 0;
    while (!c4.m_213877_() && guard++ < 840) {
      c4.m_8119_();
    }

    check("C4 explodes after the fuse", c4.m_213877_());
    check("scoreboard state is EXPLODED",
        ModInitializer.getCurrentC4State(server) == 2);
    check("explosion clears stored position",
        readScore("p1score") == 0
            && readScore("p2score") == 0
            && readScore("p3score") == 0);
    check("C4 已爆炸 notice is broadcast", hasNotice("已爆炸"));
    check("beeps were emitted", !BEEPS.isEmpty());
    check("beep count matches the documented rhythm", BEEPS.size() == expectedBeepCount());
    
    // Entries are ticksLeft values, so each difference is the number of ticks between two beeps. A
    // shorter gap at the end than at the start means the rhythm sped up.
    int earlyGap = BEEPS.size() > 1 ? BEEPS.get(0) - BEEPS.get(1) : Integer.MAX_VALUE;
    int lateGap = BEEPS.size() > 2 ? BEEPS.get(BEEPS.size() - 2) - BEEPS.get(BEEPS.size() - 1) : 0;
    check("beeps accelerate over time", lateGap < earlyGap);

    // Defuse attempts too far away must be rejected and told so.
    BlockPos farPos = new BlockPos(40, 100, 100);
    // z 100 lies off the main platform, so this position gets its own floor.
    Platform.prepareSingle(level, farPos);
    C4Entity farBomb = new C4Entity(level, farPos, true);
    level.m_7967_(farBomb);
    farBomb.m_8119_();
    // This player stands 5.5 blocks east of the bomb's block corner and closePlayer stands 3.5, so
    // the allowed defuse distance must fall between the two.
    FakePlayer farPlayer =
        fakePlayer(
            level,
            "C4FarDefuser",
            new Vec3(
                farPos.m_123341_() + 5.5, farPos.m_123342_(), farPos.m_123343_() + 0.5));
    farPlayer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42574_));
    PACKETS.clear();

    check("a player 5 blocks away cannot start a defuse", !farBomb.tryStartDefuse(farPlayer));
    check("and is told to get closer", hasSelfMessage("距离太远"));

    FakePlayer closePlayer =
        fakePlayer(
            level,
            "C4CloseDefuser",
            new Vec3(
                farPos.m_123341_() + 3.5, farPos.m_123342_(), farPos.m_123343_() + 0.5));
    closePlayer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42574_));
    check("a player 3 blocks away can start a defuse", farBomb.tryStartDefuse(closePlayer));
    // Cancelled and removed so this bomb does not keep a defuse running or count down through
    // later tests.
    farBomb.cancelDefuse("自检收尾");
    farBomb.m_146870_();
  }

  private static void testDefuse(ServerLevel level, FakePlayer defuser, FakePlayer intruder) {
    BlockPos pos = new BlockPos(40, 100, 44);
    C4Entity c4 = new C4Entity(level, pos, true);
    level.m_7967_(c4);
    c4.m_8119_();
    PACKETS.clear();

    defuser.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42574_));
    // Stand next to the bomb.
    Vec3 defuseSpot = new Vec3(pos.m_123341_() + 1.5, pos.m_123342_(), pos.m_123343_() + 0.5);
    // Stands 1.5 blocks east of the block corner, well inside the range accepted in testExplosion.
    defuser.m_6034_(defuseSpot.f_82479_, defuseSpot.f_82480_, defuseSpot.f_82481_);

    check("defuse starts with shears", c4.tryStartDefuse(defuser));
    // The same 100 ticks that C4Constants.defuseDurationTicks(true) returns in testPureMath.
    check("defuse total is 5s", c4.getDefuseTotal() == 100);
    check("defuser name is synced for every client",
        defuser.m_7755_().getString().equals(c4.getDefuserName()));
    check("defuse start notice is broadcast", hasNotice("正在用"));

    // 40 ticks later the progress is between 30% and 50%.
    for (int i = 0; i < 40; i++) {
      // After 40 of 100 ticks the progress should be 0.40, which is inside the 0.30–0.50 window
      // and above the 0.3 that hasDefusePanel requires.
      c4.m_8119_();
    }
    check("defuse progress advances", c4.getDefuseProgress() > 0.30F && c4.getDefuseProgress() < 0.50F);
    check("defuse ticks are synced (UI source)", c4.getDefuseTicks() == 40);
    check(
        "defuse progress panel is broadcast to every player",
        hasDefusePanel(0.3F));

    // Small push: still within the push tolerance, defuse must keep going.
    defuser.m_6034_(defuseSpot.f_82479_ + 0.6, defuseSpot.f_82480_, defuseSpot.f_82481_ + 0.2);
    // Five more calls bring the count from 40 to 45, but only if the 0.6 by 0.2 block push did not
    // interrupt the defuse.
    for (int i = 0; i < 5; i++) {
      c4.m_8119_();
    }
    check("small push does not cancel defusing", c4.isBeingDefused());
    check("progress keeps growing after push", c4.getDefuseTicks() == 45);

    // A second player must not be able to steal the defuse.
    intruder.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42574_));
    intruder.m_6034_(pos.m_123341_() + 1.5, pos.m_123342_(), pos.m_123343_() + 1.5);
    // Snapshots taken before the steal attempt, so the check can prove the attempt changed neither
    // the ticks nor the defuser.
    int ticksBeforeSteal = c4.getDefuseTicks();
    String defuserBeforeSteal = c4.getDefuserName();
    check("second player cannot steal the defuse", !c4.tryStartDefuse(intruder));
    check("steal attempt is told someone else is defusing", hasSelfMessage("已经有人在拆除"));
    check(
        "the original defuser keeps the defuse",
        c4.isBeingDefused()
            && c4.getDefuseTicks() == ticksBeforeSteal
            && defuserBeforeSteal.equals(c4.getDefuserName()));

    // Walking away beyond tolerance must cancel the defuse.
    defuser.m_6034_(defuseSpot.f_82479_ + 2.5, defuseSpot.f_82480_, defuseSpot.f_82481_);
    // A single call must notice the 2.5-block move and cancel.
    c4.m_8119_();
    check("walking away cancels defusing", !c4.isBeingDefused());
    check("cancel notice is broadcast", hasNotice("拆除中断"));

    // Restart and let it finish.
    defuser.m_6034_(defuseSpot.f_82479_, defuseSpot.f_82480_, defuseSpot.f_82481_);
    check("defuse can be restarted", c4.tryStartDefuse(defuser));
    // Cleared after the restart so the final notice check sees only packets from the completion.
    PACKETS.clear();

    int guard = 0;
    // 200 is twice the 100-tick defuse, so the loop ends whether the restart resumes the earlier
    // progress or starts over.
    while (!c4.m_213877_() && guard++ < 200) {
      c4.m_8119_();
    }

    check("C4 is removed after defuse", c4.m_213877_());
    check("scoreboard state is DEFUSED",
        ModInitializer.getCurrentC4State(server) == 3);
    check("defuse notice is broadcast to everyone", hasNotice("已被"));
  }

  private static void testRemoval(ServerLevel level) {
    // A C4 removed by /kill must not leave a dead position on the scoreboard.
    BlockPos killPos = new BlockPos(40, 100, 60);
    Platform.prepareSingle(level, killPos);
    C4Entity killC4 = new C4Entity(level, killPos, true);
    level.m_7967_(killC4);
    killC4.m_8119_();
    check("kill target is registered in tracker", C4EntityTracker.getAllC4().contains(killC4));
    check("kill target is recorded in saved data",
        C4SavedData.get(level).getPositions().contains(killPos));

    // The checks below expect m_6074_ alone to remove the entity and undo its tracker, saved-data
    // and scoreboard entries.
    killC4.m_6074_();
    check("/kill really removes the entity", killC4.m_213877_());
    check("/kill drops it from the tracker", !C4EntityTracker.getAllC4().contains(killC4));
    check("/kill clears the saved position", !C4SavedData.get(level).getPositions().contains(killPos));
    check("/kill resets the scoreboard", ModInitializer.getCurrentC4State(server) == 0);

    // /c4clear must purge a position whose chunk is NOT loaded and which has
    // no entity in the tracker, without forcing that chunk to load.
    BlockPos orphanPos = new BlockPos(1200, 100, 1200);
    // Only saved data knows this position; no entity exists there and its chunk is far from any
    // test activity.
    C4SavedData.get(level).add(orphanPos);
    check("orphan position is persisted", C4SavedData.get(level).getPositions().contains(orphanPos));
    // Captured before clearing, so the check can show the chunk was unloaded before clearAll and
    // still is afterwards.
    boolean chunkWasLoaded = level.m_46805_(orphanPos);

    // Called directly; the returned counts separate tombstoned positions from removed live
    // entities.
    C4ClearCommand.Result orphanResult = C4ClearCommand.clearAll(server);
    check("/c4clear tombstones orphan positions", orphanResult.tombstoned >= 1);
    // Clearing must not have pulled the orphan chunk in, and the persistent
    // position list must be empty afterwards.
    check("/c4clear does not load the orphan chunk", !chunkWasLoaded && !level.m_46805_(orphanPos));
    check("/c4clear drops orphan positions", C4SavedData.get(level).getPositions().isEmpty());
    // The orphan gets a tombstone instead, so that an entity still sitting in
    // the unloaded chunk destroys itself when its chunk comes back.
    check("/c4clear remembers the orphan as a tombstone", C4SavedData.get(level).isTombstoned(orphanPos));
    check("/c4clear resets the scoreboard when nothing was loaded",
        ModInitializer.getCurrentC4State(server) == 0);
    check(
        "/c4clear leaves no live C4 anywhere",
        level.m_45976_(C4Entity.class, new AABB(orphanPos).m_82400_(4.0)).isEmpty());
    check("/c4clear leaves no C4 in the tracker", C4EntityTracker.getAllC4().isEmpty());

    // A live, ticking C4 must be removed by /c4clear as well.
    BlockPos livePos = new BlockPos(40, 100, 64);
    Platform.prepareSingle(level, livePos);
    C4Entity live = new C4Entity(level, livePos, true);
    level.m_7967_(live);
    live.m_8119_();
    // The live bomb is in a loaded chunk and in the tracker, so it must appear in removed rather
    // than only as a tombstone.
    C4ClearCommand.Result liveResult = C4ClearCommand.clearAll(server);
    check("/c4clear reports the ticking C4", liveResult.removed >= 1);
    check("/c4clear removes the ticking C4", live.m_213877_());
    check("/c4clear keeps the tracker empty", C4EntityTracker.getAllC4().isEmpty());
    check("/c4clear clears saved data completely", C4SavedData.get(level).getPositions().isEmpty());

    // --- Death list (tombstone) checks -------------------------------------
    // 1) A C4 whose position is on the death list must destroy itself.
    BlockPos deadPos = new BlockPos(40, 100, 68);
    Platform.prepareSingle(level, deadPos);
    // The tombstone is written before the entity exists, so it is already on the death list when
    // the bomb is added.
    C4SavedData.get(level).tombstone(deadPos);
    check("tombstone is recorded", C4SavedData.get(level).isTombstoned(deadPos));

    C4Entity doomed = new C4Entity(level, deadPos, true);
    level.m_7967_(doomed);
    // The entity may already have removed itself on being added, so m_8119_ is only called while
    // it is still present. Either way it must end up removed and the tombstone consumed.
    if (!doomed.m_213877_()) {
      doomed.m_8119_();
    }
    check("tombstoned C4 destroys itself", doomed.m_213877_());
    check("tombstone is consumed after use", !C4SavedData.get(level).isTombstoned(deadPos));
    check("tombstoned C4 never joins the tracker", !C4EntityTracker.getAllC4().contains(doomed));

    // 2) Once a tombstone is consumed, a fresh C4 at that position survives.
    BlockPos freshPos = new BlockPos(40, 100, 72);
    Platform.prepareSingle(level, freshPos);
    C4SavedData.get(level).tombstone(freshPos);
    // Tombstoned and then consumed at once, showing that a consumed tombstone no longer affects a
    // new bomb.
    C4SavedData.get(level).consumeTombstone(freshPos);
    C4Entity fresh = new C4Entity(level, freshPos, true);
    level.m_7967_(fresh);
    fresh.m_8119_();
    check("a freshly planted C4 survives a cleared position", !fresh.m_213877_());
    // Removed with forceRemove so it does not keep counting during later tests.
    fresh.forceRemove("selftest-cleanup");

    // 3) NBT reload: a C4 comes back from saved data and the death list tells
    //    it that its position is already cleared.
    BlockPos reloadPos = new BlockPos(40, 100, 76);
    Platform.prepareSingle(level, reloadPos);
    // Never added to the level. It only supplies a saved tag after one m_8119_ call and is then
    // removed.
    C4Entity origin = new C4Entity(level, reloadPos, true);
    origin.m_8119_();
    CompoundTag savedTag = new CompoundTag();
    origin.m_20240_(savedTag);
    origin.forceRemove("selftest-cleanup");
    // Simulate /c4clear having run while this (now unloaded) C4 still exists.
    C4SavedData.get(level).tombstone(reloadPos);

    C4Entity reloaded = new C4Entity(level, reloadPos, true);
    reloaded.m_20258_(savedTag);
    level.m_7967_(reloaded);
    // tickLogicIfNeeded is called instead of m_8119_; the check expects that call alone to apply
    // the death list.
    reloaded.tickLogicIfNeeded();
    check("a reloaded C4 obeys the death list", reloaded.m_213877_());
    // Empties tombstones and positions so later tests start with empty saved data.
    C4SavedData.get(level).clearTombstones();
    C4SavedData.get(level).clear();
  }

  // ---------------------------------------------------------------------------
  // Dropped C4 markers.
  // ---------------------------------------------------------------------------

  private static void testMarker(ServerLevel level) {
    // Rebuilt at the same origin, so the drops below rest on a known floor whatever earlier tests
    // did nearby.
    Platform.prepare(level, new BlockPos(40, 100, 40));
    BlockPos dropPos = new BlockPos(40, 100, 44);

    ItemEntity c4Drop =
        new ItemEntity(
            level,
            dropPos.m_123341_() + 0.5,
            dropPos.m_123342_() + 0.25,
            dropPos.m_123343_() + 0.5,
            new ItemStack(qis4c4.QISC4_ITEM.get()));
    // Without a pickup delay, the m_6123_ call further down can collect this drop.
    c4Drop.m_32010_(0); // no pickup delay
    level.m_7967_(c4Drop);

    // A non-C4 item one block away, to show that the locator filters by item and not just by
    // distance.
    ItemEntity dirtDrop =
        new ItemEntity(
            level,
            dropPos.m_123341_() + 1.5,
            dropPos.m_123342_() + 0.25,
            dropPos.m_123343_() + 0.5,
            new ItemStack(Items.f_42329_));
    dirtDrop.m_32010_(0);
    level.m_7967_(dirtDrop);

    // One block above the drop; most locator calls below search from here with radius 16.
    Vec3 eye = new Vec3(dropPos.m_123341_() + 0.5, dropPos.m_123342_() + 1.0, dropPos.m_123343_() + 0.5);

    List<ItemEntity> found = DroppedC4Locator.find(level, eye, 16.0);
    check("dropped C4 is found by the locator", found.contains(c4Drop));
    check("other dropped items are ignored", !found.contains(dirtDrop));
    check(
        "locator only returns C4 item entities",
        found.stream().allMatch(DroppedC4Locator::isDroppedC4));

    // Distance filter: the same spot must not be found from far away.
    check(
        "locator respects the radius",
        !DroppedC4Locator.find(
                level,
                new Vec3(dropPos.m_123341_() + 0.5, dropPos.m_123342_() + 0.25, dropPos.m_123343_() + 8.5),
                2.0)
            .contains(c4Drop));
    // The search point is 8 blocks away along z at the same height as the drop, so radius 2 must
    // miss it and radius 16 must find it.
    check(
        "locator finds it again inside the radius",
        DroppedC4Locator.find(
                level,
                new Vec3(dropPos.m_123341_() + 0.5, dropPos.m_123342_() + 0.25, dropPos.m_123343_() + 8.5),
                16.0)
            .contains(c4Drop));

    // The number of markers is capped.
    List<ItemEntity> extra = new ArrayList<>();
    // Adds 16 more C4 drops. With c4Drop that makes 17 candidates, so the expected count is
    // min(12, 17) = 12; the dirt drop never counts.
    for (int i = 0; i < 16; i++) {
      ItemEntity e =
          new ItemEntity(
              level,
              dropPos.m_123341_() + 0.5 + i * 0.15,
              dropPos.m_123342_() + 0.25,
              dropPos.m_123343_() + 0.5,
              new ItemStack(qis4c4.QISC4_ITEM.get()));
      // A 1000-tick pickup delay keeps these drops on the ground for the rest of the test.
      e.m_32010_(1000);
      level.m_7967_(e);
      extra.add(e);
    }
    check(
        "locator caps the number of markers",
        DroppedC4Locator.find(level, eye, 16.0).size() == Math.min(12, extra.size() + 1));

    // Picking the item up must be enough for the marker to disappear.
    FakePlayer picker = fakePlayer(level, "C4Picker", new Vec3(dropPos.m_123341_() + 0.5, dropPos.m_123342_(), dropPos.m_123343_() + 0.5));
    // m_6123_ is called directly with the fake player, and c4Drop has no pickup delay, so it can
    // be taken at once.
    c4Drop.m_6123_(picker);
    check("picked-up C4 leaves the world", c4Drop.m_213877_());
    check("picked-up C4 no longer shows a marker", !DroppedC4Locator.find(level, eye, 16.0).contains(c4Drop));
    check(
        "picked-up C4 goes into the inventory",
        picker.m_150109_().m_36063_(new ItemStack(qis4c4.QISC4_ITEM.get())));

    // A freshly dropped item shows up again on the next scan.
    ItemEntity again =
        new ItemEntity(
            level,
            dropPos.m_123341_() + 0.5,
            dropPos.m_123342_() + 0.25,
            dropPos.m_123343_() + 0.5,
            new ItemStack(qis4c4.QISC4_ITEM.get()));
    // No pickup delay is set here; the very next find call must already report it.
    level.m_7967_(again);
    check("a re-dropped C4 shows the marker again", DroppedC4Locator.find(level, eye, 16.0).contains(again));

    // c4Drop left the world when it was picked up, so only the others are removed.
    dirtDrop.m_146870_();
    again.m_146870_();
    for (ItemEntity e : extra) {
      e.m_146870_();
    }

    // --- The projection math used by the on-screen marker ------------------
    check("marker scale is clamped at the low end", Math.abs(MarkerMath.scaleFor(0.0) - 0.55) < 1e-09);
    check("marker scale is clamped at the high end", Math.abs(MarkerMath.scaleFor(10000.0) - 2.3) < 1e-09);
    check("marker scale grows with distance", MarkerMath.scaleFor(20.0) > MarkerMath.scaleFor(8.0));
    check("marker is invisible beyond the range", MarkerMath.fadeFor(64.0, 64.0) == 0.0F);
    // The fade band starts at 72% of 64, which is 46.08. So 40 is fully visible, 58 is partly
    // faded, and 64 gives 0.
    check("marker is fully visible inside 72% of the range", MarkerMath.fadeFor(40.0, 64.0) == 1.0F);
    check("marker fades out gradually", MarkerMath.fadeFor(58.0, 64.0) > 0.0F
        && MarkerMath.fadeFor(58.0, 64.0) < 1.0F);
    check("marker fades monotonically", MarkerMath.fadeFor(50.0, 64.0) > MarkerMath.fadeFor(62.0, 64.0));

    boolean bobOk = true;
    boolean pulseOk = true;
    // 400 samples 0.05 apart cover t from 0 to 19.95. The bounds 0.056 and 0.49–1.01 give a little
    // slack over the limits named in the checks.
    for (int i = 0; i < 400; i++) {
      double t = i * 0.05;
      if (Math.abs(MarkerMath.bob(t)) > 0.056) bobOk = false;
      float p = MarkerMath.pulse(t);
      if (p < 0.49F || p > 1.01F) pulseOk = false;
    }
    check("marker bobbing stays subtle", bobOk);
    check("marker pulse stays inside 0.5~1.0", pulseOk);

    // The identity view looks along -Z; straight ahead lands in the screen centre.
    Matrix4f identityView = new Matrix4f();
    // JOML perspective with a 70-degree vertical field of view, 16:9 aspect, near 0.05 and far
    // 1000. With the identity view, points with negative z lie in front of the camera.
    Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), 16.0F / 9.0F, 0.05F, 1000.0F);

    // A marker straight ahead (at eye height, well in front) must be on screen.
    MarkerMath.ScreenDirection front = MarkerMath.projectToScreen(0.0, 0.0, -6.0, identityView, projection);
    check("a marker straight ahead is on screen", front.onScreen);

    // A marker a bit above the player (still in front) must still be on screen.
    MarkerMath.ScreenDirection upFront = MarkerMath.projectToScreen(0.0, 3.0, -6.0, identityView, projection);
    check("a marker a bit above the crosshair is still on screen", upFront.onScreen);

    // A marker far to the player's right (+X with the camera looking along -Z)
    // must be off screen and the arrow must point right.
    MarkerMath.ScreenDirection right = MarkerMath.projectToScreen(40.0, 0.0, -6.0, identityView, projection);
    // At z=-6, 40 blocks to the side lies far outside the frustum. degrees is an angle where 0
    // points right and 90 points up, and down-left falls between -90 and -180, as the checks below
    // expect.
    check("a marker far to the right is off screen", !right.onScreen);
    check("off-screen right points right", Math.abs(right.degrees) < 5.0);

    // A marker far above must point up.
    MarkerMath.ScreenDirection above = MarkerMath.projectToScreen(0.0, 40.0, -6.0, identityView, projection);
    check("off-screen above points up", !above.onScreen && Math.abs(above.degrees - 90.0) < 5.0);

    // A marker below and to the left points down-left.
    MarkerMath.ScreenDirection belowLeft = MarkerMath.projectToScreen(-40.0, -40.0, -6.0, identityView, projection);
    check("off-screen down-left points down-left", !belowLeft.onScreen && belowLeft.degrees < -90.0 && belowLeft.degrees > -180.0);

    // A marker behind the player (+Z, behind the camera) must be off screen.
    MarkerMath.ScreenDirection behind = MarkerMath.projectToScreen(0.0, 0.0, 6.0, identityView, projection);
    check("a marker behind the player is off screen", !behind.onScreen);

    // Turning the view around puts the marker behind.
    Matrix4f flipped = new Matrix4f().rotateY((float) Math.PI);
    // rotateY by π turns the view half a turn, so the point that was in front is now behind.
    MarkerMath.ScreenDirection flippedFront = MarkerMath.projectToScreen(0.0, 0.0, -6.0, flipped, projection);
    check("turning around puts the marker behind", !flippedFront.onScreen);

    // --- Players whose team may not plant lose the C4 ----------------------
    // The C4 is taken from their inventory and dropped on the ground.
    List<String> originalTeams = new ArrayList<>(Config.allowedInstallTeams);
    // Only "C4Installers" may plant, and the holder is on no team. The copy taken above is
    // restored in finally even if a check throws.
    Config.allowedInstallTeams = List.of("C4Installers");
    try {
      BlockPos holderPos = new BlockPos(40, 100, 88);
      Platform.prepareSingle(level, holderPos);
      FakePlayer holder = fakePlayer(level, "C4Holder", new Vec3(
          holderPos.m_123341_() + 0.5, holderPos.m_123342_(), holderPos.m_123343_() + 0.5));
      // Not on any team: may not plant.
      holder.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(qis4c4.QISC4_ITEM.get()));

      // The tick event is built by hand and passed straight to the handler, so the result does not
      // depend on event bus registration.
      C4DropHandler.onPlayerTick(
          new TickEvent.PlayerTickEvent(TickEvent.Phase.END, holder));

      check(
          "a team that may not plant gets the C4 taken away",
          !holder.m_150109_().m_36063_(new ItemStack(qis4c4.QISC4_ITEM.get())));
      Vec3 holderEye = new Vec3(holderPos.m_123341_() + 0.5, holderPos.m_123342_() + 1.0, holderPos.m_123343_() + 0.5);
      // Radius 4 around the holder's eye. The locator returns only C4 item entities, so the first
      // entry is the dropped C4.
      List<ItemEntity> dropped = DroppedC4Locator.find(level, holderEye, 4.0);
      check("the taken C4 really lands on the ground as an item", !dropped.isEmpty());
      check("the dropped item is flagged as a C4 drop",
          !dropped.isEmpty() && dropped.get(0).getPersistentData().m_128471_("c4_drop"));
    } finally {
      Config.allowedInstallTeams = originalTeams;
    }

    // Reads the loaded config value; this test never sets it.
    check("marker config range is inside the allowed window",
        Config.droppedC4MarkerRange >= 16.0 && Config.droppedC4MarkerRange <= 512.0);
  }

  // ---------------------------------------------------------------------------
  // Team-based install / defuse permissions.
  // ---------------------------------------------------------------------------

  private static void testTeamRoles(ServerLevel level) {
    Scoreboard board = level.m_6188_();
    // The names match the config lists set below, and both teams are removed again in finally.
    PlayerTeam installers = board.m_83492_("C4SelftestInstallers");
    PlayerTeam defusers = board.m_83492_("C4SelftestDefusers");

    // All three lists are saved so that finally can restore them whatever happens in between.
    List<? extends String> oldInstall = Config.allowedInstallTeams;
    List<? extends String> oldDefuse = Config.allowedDefuseTeams;
    List<? extends String> oldBlocks = Config.allowedBlocks;
    Config.allowedInstallTeams = List.of("C4SelftestInstallers");
    Config.allowedDefuseTeams = List.of("C4SelftestDefusers");
    // The plant checks below depend on the Platform floor block being accepted under this list.
    Config.allowedBlocks = List.of("minecraft:end_stone_bricks");

    FakePlayer terrorist = fakePlayer(level, "C4Terrorist", new Vec3(76.5, 100.0, 76.5));
    FakePlayer cop = fakePlayer(level, "C4Cop", new Vec3(76.5, 100.0, 78.5));
    try {
      // Each fake player joins by its m_6302_ name, which teamNameOf then reads back through its
      // team.
      board.m_6546_(terrorist.m_6302_(), installers);
      board.m_6546_(cop.m_6302_(), defusers);
      check("planting player resolves to the install team",
          "C4SelftestInstallers".equals(teamNameOf(terrorist)));
      check("defusing player resolves to the defuse team",
          "C4SelftestDefusers".equals(teamNameOf(cop)));

      BlockPos bombPos = new BlockPos(76, 100, 77);
      Platform.prepareSingle(level, bombPos);
      C4Entity c4 = new C4Entity(level, bombPos, true);
      level.m_7967_(c4);
      c4.m_8119_();

      // The install team must not be able to defuse even a live C4.
      terrorist.m_6034_(76.5, 100.0, 76.5);
      terrorist.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42574_));
      // Cleared so hasSelfMessage sees only the refusal from this attempt.
      PACKETS.clear();
      check("install team must NOT be able to defuse", !c4.tryStartDefuse(terrorist));
      check("install team gets a refusal message", hasSelfMessage("不允许拆除"));
      check("no defuse is running after that refusal", !c4.isBeingDefused());

      // The defuse team must be able to defuse.
      cop.m_6034_(76.5, 100.0, 78.5);
      cop.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42574_));
      check("defuse team CAN defuse", c4.tryStartDefuse(cop));
      // Cancelled and removed so cop is free for the plant attempt below and the bomb stops
      // counting.
      c4.cancelDefuse("自检收尾");
      c4.m_146870_();

      // The defuse team must not be able to plant.
      BlockPos copSpot = new BlockPos(78, 100, 76);
      Platform.prepareSingle(level, copSpot);
      cop.m_6034_(copSpot.m_123341_() + 0.5, copSpot.m_123342_(), copSpot.m_123343_() + 0.5);
      ItemStack copStack = new ItemStack(qis4c4.QISC4_ITEM.get());
      cop.m_21008_(InteractionHand.MAIN_HAND, copStack);
      PACKETS.clear();

      // The use call must be refused, and findC4 then confirms nothing appeared within 2 blocks of
      // copSpot.
      InteractionResultHolder<ItemStack> denied =
          copStack.m_41720_().m_7203_(level, cop, InteractionHand.MAIN_HAND);
      check("defuse team must NOT be able to plant", !denied.m_19089_().m_19077_());
      check("defuse team gets a refusal message", hasSelfMessage("不允许安装"));
      check("nothing was planted by the defuse team", findC4(level, copSpot) == null);

      // The install team must still be able to plant.
      BlockPos terroristSpot = new BlockPos(80, 100, 76);
      Platform.prepareSingle(level, terroristSpot);
      terrorist.m_6034_(terroristSpot.m_123341_() + 0.5, terroristSpot.m_123342_(), terroristSpot.m_123343_() + 0.5);
      ItemStack tStack = new ItemStack(qis4c4.QISC4_ITEM.get());
      terrorist.m_21008_(InteractionHand.MAIN_HAND, tStack);
      InteractionResultHolder<ItemStack> allowed =
          tStack.m_41720_().m_7203_(level, terrorist, InteractionHand.MAIN_HAND);
      check("install team CAN start planting", allowed.m_19089_().m_19077_());
      int duration = tStack.m_41720_().m_8105_(tStack);
      // The same use-tick loop as testPlant: remaining runs from duration-1 down to 1.
      for (int remaining = duration - 1; remaining >= 1; remaining--) {
        tStack.m_41720_().m_5929_(level, terrorist, tStack, remaining);
      }
      C4Entity planted = findC4(level, terroristSpot);
      check("install team really planted a C4", planted != null);
      if (planted != null) {
        planted.m_146870_();
      }

      // With an empty defuse list the install team still may not defuse,
      // while teamless players may.
      Config.allowedDefuseTeams = List.of();
      // Runs with the empty defuse list set just above. The refused install team and the accepted
      // teamless player show how an empty list behaves.
      BlockPos soloPos = new BlockPos(82, 100, 76);
      Platform.prepareSingle(level, soloPos);
      C4Entity solo = new C4Entity(level, soloPos, true);
      level.m_7967_(solo);
      solo.m_8119_();
      terrorist.m_6034_(soloPos.m_123341_() + 0.5, soloPos.m_123342_(), soloPos.m_123343_() + 0.5);
      terrorist.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42574_));
      PACKETS.clear();
      check("install team still cannot defuse when the defuse list is empty",
          !solo.tryStartDefuse(terrorist));
      check("it is told it belongs to the planting team", hasSelfMessage("安装队"));
      FakePlayer neutral = fakePlayer(level, "C4Neutral", new Vec3(
          soloPos.m_123341_() + 1.5, soloPos.m_123342_(), soloPos.m_123343_() + 0.5));
      neutral.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42574_));
      check("a teamless player may still defuse when the list is empty",
          solo.tryStartDefuse(neutral));
      solo.cancelDefuse("自检收尾");
      solo.m_146870_();

      // Config normalization: trimming, deduplication, explicit empty marker.
      List<? extends String> normalized = Config.normalizeTeamList(
          "selftest", List.of("  C4SelftestInstallers  ", "C4SelftestInstallers", "", "   "));
      // The four inputs come out as two entries: the padded name and its duplicate collapse into
      // "C4SelftestInstallers", and "" and "   " collapse into one "".
      check("config team names are trimmed", normalized.contains("C4SelftestInstallers"));
      check("config team names are deduplicated", normalized.size() == 2);
      check("an explicit empty entry is kept as the teamless marker", normalized.contains(""));
      // Installs the normalized list for real. Only the use result is checked, so no plant is
      // completed.
      Config.allowedInstallTeams = normalized;
      BlockPos trimmedSpot = new BlockPos(84, 100, 76);
      Platform.prepareSingle(level, trimmedSpot);
      terrorist.m_6034_(trimmedSpot.m_123341_() + 0.5, trimmedSpot.m_123342_(), trimmedSpot.m_123343_() + 0.5);
      ItemStack paddedStack = new ItemStack(qis4c4.QISC4_ITEM.get());
      terrorist.m_21008_(InteractionHand.MAIN_HAND, paddedStack);
      check("a padded config entry still matches the real team name",
          paddedStack.m_41720_().m_7203_(level, terrorist, InteractionHand.MAIN_HAND).m_19089_().m_19077_());
    } finally {
      Config.allowedInstallTeams = oldInstall;
      Config.allowedDefuseTeams = oldDefuse;
      Config.allowedBlocks = oldBlocks;
      // Removes the test teams so the scoreboard keeps none of them after the test.
      board.m_83475_(installers);
      board.m_83475_(defusers);
    }
  }

  private static String teamNameOf(Player player) {
    // Teamless players give "" rather than null, the same value as the "" entry in normalized team
    // lists.
    Team team = player.m_5647_();
    return team == null ? "" : team.m_5758_();
  }

  // ---------------------------------------------------------------------------
  // Shipped assets: which clip is wired to which event.
  // ---------------------------------------------------------------------------

  private static void testSoundIdentity(ServerLevel level) {
    // Cleared before the plant so the first checks see only sounds from this bomb.
    SOUNDS.clear();
    BlockPos pos = new BlockPos(40, 100, 90);
    Platform.prepareSingle(level, pos);

    C4Entity c4 = new C4Entity(level, pos, true);
    level.m_7967_(c4);
    c4.m_8119_();

    // The plant plays the original voice clip. The countdown is not played as
    // one whole file; it is synced per player instead (see testCountdownSync).
    check("plant plays the original c4plant voice at 1.0",
        hasSound("c4plant", 1.0F, 1.0F));
    check("the 40s countdown is no longer blasted as one whole file",
        !hasSoundPath("c4countdown"));
    check("plant syncs the countdown track to nearby players instead",
        hasPacket(C4HudPacket.KIND_COUNTDOWN_SYNC));

    // The beep is the vanilla hat at volume 1.5.
    SOUNDS.clear();
    // Fuse 41 and then 8 calls, expecting a beep inside that window; the replay in
    // expectedBeepCount also counts its first beep at 40.
    c4.setTicksLeft(41);
    for (int i = 0; i < 8; i++) {
      c4.m_8119_();
    }
    check("beeps use the vanilla block.note_block.hat at 1.5",
        hasSound("block.note_block.hat", 1.5F, 1.0F));

    // Defuse completion and explosion sounds.
    SOUNDS.clear();
    // Back to a full fuse so the bomb cannot explode during the 100-tick defuse.
    c4.setTicksLeft(800);
    FakePlayer defuser = fakePlayer(
        level,
        "C4SoundDefuser",
        new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5));
    defuser.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42574_));
    check("defuse can start for the sound test", c4.tryStartDefuse(defuser));
    // 105 calls cover the 100-tick defuse with slack, and the loop stops as soon as the bomb is
    // removed.
    for (int i = 0; i < 105 && !c4.m_213877_(); i++) {
      c4.m_8119_();
    }
    check("defuse completion plays the original ctw at 1.5", hasSound("ctw", 1.5F, 1.0F));

    SOUNDS.clear();
    BlockPos boomPos = new BlockPos(40, 100, 94);
    Platform.prepareSingle(level, boomPos);
    C4Entity bomb = new C4Entity(level, boomPos, true);
    level.m_7967_(bomb);
    bomb.m_8119_();
    // 810 calls cover the 800-tick fuse, and the loop stops once the bomb is gone.
    for (int i = 0; i < 810 && !bomb.m_213877_(); i++) {
      bomb.m_8119_();
    }
    check("explosion plays the original tw at 10.0 / 0.8",
        hasSound("tw", 10.0F, 0.8F));
    bomb.m_146870_();
  }

  private static boolean hasSound(String path, float volume, float pitch) {
    // The lock is held while iterating, as a synchronized list requires.
    synchronized (SOUNDS) {
      for (SoundRecord s : SOUNDS) {
        if (s.matches(path, volume, pitch)) return true;
      }
      return false;
    }
  }

  private static boolean hasSoundPath(String path) {
    synchronized (SOUNDS) {
      for (SoundRecord s : SOUNDS) {
        if (s.isPath(path)) return true;
      }
      return false;
    }
  }

  // ---------------------------------------------------------------------------
  // Per-player countdown sync.
  // ---------------------------------------------------------------------------

  private static void testCountdownSync(ServerLevel level) {
    // The segment table must be gapless and cover the whole 40-second fuse.
    boolean contiguous = true;
    // Each segment must start exactly where the one before it ends, START_MS[i] == START_MS[i-1] +
    // LENGTH_MS[i-1], for i from 1 to COUNT - 1.
    for (int i = 1; i < CountdownSegments.COUNT; i++) {
      if (CountdownSegments.START_MS[i]
          != CountdownSegments.START_MS[i - 1] + CountdownSegments.LENGTH_MS[i - 1]) {
        contiguous = false;
        break;
      }
    }
    check("countdown segments are contiguous", contiguous);
    // Offset of the table's end from the fuse length, in milliseconds.
    check("countdown segments cover the whole fuse", Math.abs(CountdownSegments.TOTAL_MS - 40_000) <= 100);
    check("segment index for 0ms is the first segment",
        CountdownSegments.segmentIndexFor(0) == 0);
    // segmentIndexFor(20000) must return a segment that starts no later than 20 s.
    check("segment index for 20s starts at or before 20s",
        CountdownSegments.START_MS[CountdownSegments.segmentIndexFor(20_000)] <= 20_000);

    // A nearby player must be told when to start and when to stop.
    BlockPos pos = new BlockPos(40, 100, 104);
    Platform.prepareSingle(level, pos);
    // 8.5 blocks from the bomb, close enough to be synced at plant time.
    FakePlayer listener = fakePlayer(
        level,
        "C4Listener",
        new Vec3(pos.m_123341_() + 8.5, pos.m_123342_(), pos.m_123343_() + 0.5));
    // Cleared so firstPacket finds only packets caused by this bomb.
    PACKETS_BY_PLAYER.clear();

    C4Entity c4 = new C4Entity(level, pos, true);
    level.m_7967_(c4);
    c4.m_8119_();
    // getDurationMs carries the playback offset; right after planting it must be under 100 ms.
    C4HudPacket start = firstPacket(listener.m_20148_(), C4HudPacket.KIND_COUNTDOWN_SYNC);
    check("a nearby player is synced to 0s right after planting",
        start != null && start.getDurationMs() < 100);
    check("the countdown sync carries an audible volume",
        start != null && start.getValue() > 0.0F);

    // A player who comes into range later must jump to the *current* position
    // instead of restarting from 0s.
    FakePlayer latecomer = fakePlayer(
        level,
        "C4Latecomer",
        new Vec3(pos.m_123341_() + 500.5, pos.m_123342_(), pos.m_123343_() + 0.5));
    // The latecomer started 500 blocks away, so it got nothing at plant time. After this the next
    // call leaves 400 ticks, so 400 ticks (20 s) of the fuse have run, and the latecomer's offset
    // must be within 1000 ms of 20000.
    c4.setTicksLeft(401); // 20 seconds left
    latecomer.m_6034_(pos.m_123341_() + 20.5, pos.m_123342_(), pos.m_123343_() + 0.5);
    c4.m_8119_();
    C4HudPacket late = firstPacket(latecomer.m_20148_(), C4HudPacket.KIND_COUNTDOWN_SYNC);
    check("a latecomer is synced to the current position",
        late != null && Math.abs(late.getDurationMs() - 20_000) < 1_000);
    check("a latecomer is not restarted from 0s",
        late != null && late.getDurationMs() > 15_000);

    // Defusing must stop the track on everyone who is listening.
    FakePlayer defuser = fakePlayer(
        level,
        "C4SyncDefuser",
        new Vec3(pos.m_123341_() + 1.5, pos.m_123342_(), pos.m_123343_() + 0.5));
    defuser.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42574_));
    check("defuse starts for the countdown stop test", c4.tryStartDefuse(defuser));
    for (int i = 0; i < 105 && !c4.m_213877_(); i++) {
      c4.m_8119_();
    }
    // The listener from the plant check is still in range; it must receive a KIND_COUNTDOWN_STOP
    // packet once the defuse completes.
    check("defusing stops the countdown track", hasPlayerPacket(listener.m_20148_(), C4HudPacket.KIND_COUNTDOWN_STOP));
  }

  // ---------------------------------------------------------------------------
  // NBT persistence and /c4summon.
  // ---------------------------------------------------------------------------

  private static void testPersistence(ServerLevel level) {
    BlockPos pos = new BlockPos(40, 100, 48);
    // Never added to the level; it only supplies the tag after one m_8119_ call.
    C4Entity original = new C4Entity(level, pos, true);
    original.m_8119_();

    CompoundTag tag = new CompoundTag();
    original.m_20240_(tag);
    C4Entity restored = new C4Entity(level, pos, true);
    restored.m_20258_(tag);

    check("NBT keeps remaining fuse", restored.getTicksLeft() == original.getTicksLeft());
    check("NBT keeps position", restored.getC4Pos().equals(pos));
    check("NBT keeps defuse state cleared", restored.getDefuseTotal() == 0);

    original.m_146870_();
    restored.m_146870_();
  }

  private static void testSummon(ServerLevel level) {
    PACKETS.clear();
    // Blank entity, empty NBT, then added to the level.
    C4Entity fresh = new C4Entity(qis4c4.C4_ENTITY.get(), level);
    fresh.m_6034_(40.5, 100.0, 56.5);
    CompoundTag empty = new CompoundTag();
    fresh.m_20258_(empty);
    check("summoned C4 starts with a full fuse", fresh.getTicksLeft() == 800);

    level.m_7967_(fresh);
    fresh.m_8119_();
    check("summoned C4 does not explode immediately",
        !fresh.m_213877_() && fresh.getTicksLeft() == 799);
    check("summoned C4 initializes the scoreboard",
        ModInitializer.getCurrentC4State(server) == 1);
    check("summoned C4 broadcasts the planted notice", hasNotice("已被安装"));
    fresh.m_146870_();
    // Resets the scoreboard state so the next test starts from 0.
    ModInitializer.updateC4State(server, 0);
  }

  // ---------------------------------------------------------------------------
  // Test helpers
  // ---------------------------------------------------------------------------

  /** Real FakePlayer through FakePlayerFactory, not a mock. */
  private static FakePlayer fakePlayer(ServerLevel level, String name, Vec3 pos) {
    // nameUUIDFromBytes returns the same UUID for the same name on every call, so each name maps
    // to one stable profile.
    FakePlayer player =
        FakePlayerFactory.get(
            level, new GameProfile(UUID.nameUUIDFromBytes(("c4-selftest-" + name).getBytes(StandardCharsets.UTF_8)), name));
    player.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    // No instant building.
    player.m_150110_().f_35937_ = false;
    player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    // Added only when absent, so calling fakePlayer again for the same name does not add it twice.
    if (!level.m_6907_().contains(player)) {
      level.m_6907_().add(player);
    }
    return player;
  }

  @Nullable
  private static C4Entity findC4(ServerLevel level, BlockPos pos) {
    // Searches a box around pos grown by 2 in every direction and returns the first match in the
    // order m_45976_ gives, or null.
    List<C4Entity> found = level.m_45976_(C4Entity.class, new AABB(pos).m_82400_(2.0));
    return found.isEmpty() ? null : found.get(0);
  }

  /**
   * Matches on kind alone, across everything captured since PACKETS was last cleared.
   */
  private static boolean hasPacket(byte kind) {
    synchronized (PACKETS) {
      for (C4HudPacket packet : PACKETS) {
        if (packet.getKind() == kind) return true;
      }
      return false;
    }
  }

  /**
   * KIND_NOTICE packets whose text contains the fragment; the checks call these broadcast notices.
   */
  private static boolean hasNotice(String fragment) {
    synchronized (PACKETS) {
      for (C4HudPacket packet : PACKETS) {
        if (packet.getKind() == C4HudPacket.KIND_NOTICE && packet.getText().contains(fragment)) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * KIND_DEFUSE_PANEL packets whose value is at least minProgress.
   */
  private static boolean hasDefusePanel(float minProgress) {
    synchronized (PACKETS) {
      for (C4HudPacket packet : PACKETS) {
        if (packet.getKind() == C4HudPacket.KIND_DEFUSE_PANEL
            && packet.getValue() >= minProgress) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Takes the map lock, then the per-player list's lock. Returns the earliest matching packet, so
   * a player who got several of one kind is judged by the first.
   */
  @Nullable
  private static C4HudPacket firstPacket(UUID player, byte kind) {
    synchronized (PACKETS_BY_PLAYER) {
      List<C4HudPacket> packets = PACKETS_BY_PLAYER.get(player);
      if (packets == null) return null;
      synchronized (packets) {
        for (C4HudPacket packet : packets) {
          if (packet.getKind() == kind) return packet;
        }
        return null;
      }
    }
  }

  private static boolean hasPlayerPacket(UUID player, byte kind) {
    return firstPacket(player, kind) != null;
  }

  /**
   * KIND_SELF_MESSAGE packets whose text contains the fragment; the checks use these for messages
   * to a single player.
   */
  private static boolean hasSelfMessage(String fragment) {
    synchronized (PACKETS) {
      for (C4HudPacket packet : PACKETS) {
        if (packet.getKind() == C4HudPacket.KIND_SELF_MESSAGE && packet.getText().contains(fragment)) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Reads the "#C4" score under the named objective; Integer.MIN_VALUE marks a missing objective.
   */
  private static int readScore(String objectiveName) {
    Objective objective =
        server.m_129896_().m_83477_(objectiveName);
    if (objective == null) {
      return Integer.MIN_VALUE;
    }
    return server.m_129896_().m_83471_("#C4", objective).m_83400_();
  }

  /** Replays the beep rhythm tick by tick. */
  private static int expectedBeepCount() {
    // Starts at 799 because testExplosion clears BEEPS after the bomb's first call. Each loop step
    // takes one tick off; when ticksLeft reaches nextBeep a beep is counted and the next one is
    // scheduled beepIntervalTicks later. Example: at 40 the interval is 9 (progress 0.95,
    // 40*0.24=9.6, truncated), so the next beep is at 31.
    int ticksLeft = 799;
    int nextBeep = 40;
    int count = 0;
    while (ticksLeft > 0) {
      ticksLeft--;
      if (ticksLeft <= nextBeep) {
        count++;
        nextBeep = ticksLeft - C4Constants.beepIntervalTicks(ticksLeft);
      }
    }
    return count;
  }

  /**
   * Records each result and keeps going, so one failed check never stops the rest.
   */
  private static void check(String name, boolean ok) {
    if (ok) {
      PASSED.add(name);
      qis4c4.LOGGER.info("[C4][SelfTest] PASS  {}", name);
    } else {
      FAILED.add(name);
      qis4c4.LOGGER.error("[C4][SelfTest] FAIL  {}", name);
    }
  }

  /**
   * Records a reason instead of a check name; it is used for the crash handler's exception.
   */
  private static void fail(String reason) {
    FAILED.add(reason);
    qis4c4.LOGGER.error("[C4][SelfTest] FAIL  {}", reason);
  }

  /**
   * Logs the summary, writes the report, removes the listener, then halts.
   */
  private static void reportAndExit() {
    qis4c4.LOGGER.info(
        "[C4][SelfTest] ===== summary: {} passed, {} failed =====", PASSED.size(), FAILED.size());
    for (String failed : FAILED) {
      qis4c4.LOGGER.error("[C4][SelfTest] failed: {}", failed);
    }
    boolean pass = FAILED.isEmpty();
    qis4c4.LOGGER.info("[C4][SelfTest] RESULT: {}", pass ? "PASS" : "FAIL");
    writeReport(pass);
    C4Debug.setListener(null);
    // Runtime.halt stops the JVM at once without shutdown hooks, so the server skips its normal
    // stop. The exit code is 0 when all checks passed and 1 otherwise.
    Runtime.getRuntime().halt(pass ? 0 : 1);
  }

  private static void writeReport(boolean pass) {
    // A relative path, resolved against the process working directory and overwritten each run. An
    // IOException is only logged, so the exit code still reflects the result.
    try (PrintWriter out = new PrintWriter(new FileWriter("c4-selftest-report.txt"))) {
      out.println("result=" + (pass ? "PASS" : "FAIL"));
      out.println("passed=" + PASSED.size());
      out.println("failed=" + FAILED.size());
      for (String ok : PASSED) {
        out.println("PASS " + ok);
      }
      for (String bad : FAILED) {
        out.println("FAIL " + bad);
      }
    } catch (IOException e) {
      qis4c4.LOGGER.error("[C4][SelfTest] cannot write report", e);
    }
  }

  /** Builds a small floor with air above it for bomb placement. */
  private static final class Platform {

    /** Floor of x -3..3, z -3..8 at y-1 and air at y 0..2 around the origin. */
    static void prepare(ServerLevel level, BlockPos origin) {
      // At origin (40,100,40) this covers x 37..43 and z 37..48, with the floor at y 99 and air at
      // y 100..102.
      for (int x = -3; x <= 3; x++) {
        for (int z = -3; z <= 8; z++) {
          level.m_46597_(origin.m_7918_(x, -1, z), Blocks.f_50443_.m_49966_());
          for (int y = 0; y <= 2; y++) {
            level.m_46597_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
          }
        }
      }
    }

    /** Floor below an isolated position and two blocks of air from it up. */
    static void prepareSingle(ServerLevel level, BlockPos pos) {
      // Only three blocks are touched, so the terrain around an isolated test position stays as it
      // was.
      level.m_46597_(pos.m_7495_(), Blocks.f_50443_.m_49966_());
      level.m_46597_(pos, Blocks.f_50016_.m_49966_());
      level.m_46597_(pos.m_7494_(), Blocks.f_50016_.m_49966_());
    }
  }
}
