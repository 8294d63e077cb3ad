/*
 * Plays a fixed run of countdown sound segments timed against System.nanoTime. start builds the
 * schedule, each tick call plays the segments that have become due, and stop cancels the schedule.
 * The order, due, cursor, volume and playing fields are shared static state. Every public method
 * is synchronized on the class, so the schedule is never read while it is being rebuilt.
 */
package com.elnenor.c4.client;

import com.elnenor.c4.sound.CountdownSegments;
import com.elnenor.c4.sound.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * C4 倒计时分段播报调度器。
 *
 * <p>客户端从已过毫秒数所对应的段开始，按各段时长逐段累计调度；
 * stop() 会立即停止调度并中断正在播放的播报。</p>
 */
public final class CountdownAudio {
    // 超过 400ms 视为迟到过多，跳段也不播迟到的旧播报
    private static final long LATE_SKIP_NANOS = 400L * 1_000_000L;

    /**
     * order[i] is a segment index and due[i] is its nanoTime deadline. cursor is the next entry to
     * check, and order is null whenever nothing is scheduled.
     */
    private static int[] order;
    private static long[] due;
    private static int cursor;
    private static float volume = 1.0F;
    private static SoundInstance playing;

    private CountdownAudio() {}

    /** 开始按已过毫秒数调度播报。 */
    public static synchronized void start(int elapsedMs, float vol) {
        // Stopping first cancels any earlier schedule and halts its sound before the new one is
        // built.
        stop();
        volume = vol <= 0.0F ? 1.0F : vol;
        int first = CountdownSegments.segmentIndexFor(elapsedMs);
        // If first is COUNT or more, nothing is scheduled and the state stays as stop cleared it.
        int count = CountdownSegments.COUNT - first;
        if (count <= 0) {
            return;
        }
        order = new int[count];
        due = new long[count];
        long now = System.nanoTime();
        long offset = 0L;
        for (int i = 0; i < count; i++) {
            int segment = first + i;
            order[i] = segment;
            // The first chosen segment is due immediately, whatever part of it elapsedMs already
            // covers. Each later segment is due after the summed LENGTH_MS of the ones before it,
            // so lengths 800 and 900 make the third due 1700 ms after now.
            due[i] = now + offset;
            offset += CountdownSegments.LENGTH_MS[segment] * 1_000_000L;
        }
        cursor = 0;
    }

    /** 停止调度并中断正在播放的播报。 */
    public static synchronized void stop() {
        order = null;
        due = null;
        cursor = 0;
        if (playing != null) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft != null && minecraft.m_91106_() != null) {
                minecraft.m_91106_().m_120399_(playing);
            }
            playing = null;
        }
    }

    /** 在客户端 tick 中推进调度。 */
    public static synchronized void tick() {
        if (order == null) {
            return;
        }
        long now = System.nanoTime();
        while (cursor < order.length && now >= due[cursor]) {
            // Example: a tick 500 ms past a due time skips that segment. After a stall, the
            // schedule resumes on the segment currently due instead of playing a backlog.
            if (now - due[cursor] > LATE_SKIP_NANOS) {
                cursor++;
                continue; // 迟到过多：跳过本段旧播报，不追播
            }
            play(order[cursor]);
            cursor++;
        }
        // Once every entry has been played or skipped, the schedule is dropped. playing keeps the
        // last instance so stop can still halt it.
        if (cursor >= order.length) {
            order = null;
            due = null;
            cursor = 0;
        }
    }

    private static void play(int index) {
        // Indexes outside COUNTDOWN_SEGMENTS are ignored here, but tick still advances the cursor
        // past them.
        if (index < 0 || index >= ModSounds.COUNTDOWN_SEGMENTS.size()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.m_91106_() == null) {
            return;
        }
        // Attenuation NONE keeps the volume independent of distance.
        SoundInstance instance = new SimpleSoundInstance(
                ModSounds.COUNTDOWN_SEGMENTS.get(index).get().m_11660_(),
                SoundSource.BLOCKS,
                volume,
                1.0F,
                RandomSource.m_216327_(),
                false,
                0,
                SoundInstance.Attenuation.NONE,
                0.0D,
                0.0D,
                0.0D,
                true);
        minecraft.m_91106_().m_120367_(instance);
        playing = instance;
    }
}
