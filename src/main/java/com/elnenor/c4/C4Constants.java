/*
 * Fixed tick timings, ranges and cue limits for planting, fusing and defusing, plus helpers that
 * turn remaining fuse ticks into a beep spacing, a horizontal distance into a cue volume, and
 * shears possession into a defuse time.
 */
package com.elnenor.c4;

public final class C4Constants {
    public static final int PLANT_TICKS = 70;
    public static final int FUSE_TICKS = 800;
    public static final int DEFUSE_SHEARS_TICKS = 100;
    public static final int DEFUSE_HAND_TICKS = 200;

    public static final double DEFUSE_MAX_RANGE = 3.0;
    public static final double PUSH_TOLERANCE = 1.0;
    public static final double RANGE_SLACK = 0.75;

    public static final int BEEP_MIN_INTERVAL_TICKS = 8;
    public static final int BEEP_MAX_INTERVAL_TICKS = 40;
    public static final int BEEP_FIRST_TICK = 40;

    public static final float CUE_MIN_VOLUME = 0.65f;
    public static final double CUE_FALLOFF_DISTANCE = 160.0;

    private C4Constants() {}

    public static int beepIntervalTicks(int remainingTicks) {
        // Clamping keeps urgency within 0..1: 400 ticks left gives urgency 0.5 and an interval of
        // 40 × 0.6 = 24, a full fuse gives 40, and an expired one gives 8.
        int clamped = Math.max(0, Math.min(FUSE_TICKS, remainingTicks));
        float urgency = 1.0f - (float) clamped / FUSE_TICKS;
        int interval = (int) (BEEP_MAX_INTERVAL_TICKS
                * (1.0f - 0.8f * urgency));
        return Math.max(BEEP_MIN_INTERVAL_TICKS,
                Math.min(BEEP_MAX_INTERVAL_TICKS, interval));
    }

    public static float cueVolume(double horizontalDistance) {
        if (horizontalDistance <= 0.0) {
            return 1.0f;
        }
        // Volume falls linearly with distance but bottoms out at 0.65 from a distance of 56
        // onward; a distance of 40 gives 0.75.
        float volume = (float) (1.0
                - horizontalDistance / CUE_FALLOFF_DISTANCE);
        return Math.max(CUE_MIN_VOLUME, Math.min(1.0f, volume));
    }

    public static int defuseDurationTicks(boolean hasShears) {
        return hasShears ? DEFUSE_SHEARS_TICKS : DEFUSE_HAND_TICKS;
    }

    public static boolean withinPushTolerance(double dx, double dy, double dz) {
        // The check measures the horizontal offset in the XZ plane against a 1.0 radius, and
        // allows the vertical offset 0.5 more, up to 1.5.
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        return horizontal <= PUSH_TOLERANCE && Math.abs(dy) <= PUSH_TOLERANCE + 0.5;
    }
}
