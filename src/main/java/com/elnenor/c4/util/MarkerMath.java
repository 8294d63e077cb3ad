/*
 * Stateless helper math for drawing markers. It sizes and fades a marker by distance, adds
 * time-based bob and pulse animation, and projects a camera-relative point to tell whether it
 * lands on screen and which way it lies.
 */
package com.elnenor.c4.util;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class MarkerMath {
    public static final double MIN_SCALE = 0.55D;
    public static final double MAX_SCALE = 2.30D;
    public static final double SCALE_DISTANCE = 14.0D;
    public static final float OCCLUDED_ALPHA = 0.62F;
    public static final double FADE_START_RATIO = 0.72D;

    private MarkerMath() {
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double scaleFor(double distance) {
        // Scale grows by one unit per SCALE_DISTANCE of distance and is then clamped. Distance 7
        // gives 0.5, which is raised to 0.55, distance 28 gives 2.0, and 40 is capped at 2.30.
        return clamp(distance / SCALE_DISTANCE, MIN_SCALE, MAX_SCALE);
    }

    public static float fadeFor(double distance, double range) {
        if (range <= 0.0D) {
            return 0.0F;
        }

        double fadeStart = range * FADE_START_RATIO;
        if (distance <= fadeStart) {
            return 1.0F;
        }
        if (distance >= range) {
            return 0.0F;
        }

        // The value falls linearly between fadeStart and range. With range 20, fadeStart is 14.4,
        // so distance 17.2 yields 2.8 / 5.6 = 0.5.
        return (float) ((range - distance) / (range - fadeStart));
    }

    public static double bob(double timeSeconds) {
        return Math.sin(timeSeconds * 1.9D) * 0.055D;
    }

    public static float pulse(double timeSeconds) {
        // The result oscillates between 0.5 and 1.0.
        return (float) (0.75D + 0.25D * Math.sin(timeSeconds * 3.2D));
    }

    public static double directionDegrees(double dx, double dy) {
        return Math.toDegrees(Math.atan2(dy, dx));
    }

    public static ScreenDirection projectToScreen(double camSpaceX, double camSpaceY, double camSpaceZ, Matrix4f view, Matrix4f projection) {
        Vector4f clip = new Vector4f((float) camSpaceX, (float) camSpaceY, (float) camSpaceZ, 1.0F);
        clip.mul(view);
        clip.mul(projection);

        // A non-positive w marks a point behind the camera. Dividing by |w|, floored at 0.0001 to
        // avoid division by zero, keeps the signs of x and y, so such a point still points to the
        // side it lies on.
        boolean behind = clip.w <= 0.0F;
        float denom = Math.abs(clip.w) < 0.0001F ? 0.0001F : Math.abs(clip.w);
        float ndcX = clip.x / denom;
        float ndcY = clip.y / denom;

        // Behind points are never on screen, even when their coordinates fall within the -1..1
        // square.
        boolean onScreen = !behind && Math.abs(ndcX) <= 1.0F && Math.abs(ndcY) <= 1.0F;
        return new ScreenDirection(onScreen, directionDegrees(ndcX, ndcY));
    }

    /**
     * degrees is the atan2 angle from the +x axis toward +y, in the range -180 to 180.
     */
    public static final class ScreenDirection {
        public final boolean onScreen;
        public final double degrees;

        public ScreenDirection(boolean onScreen, double degrees) {
            this.onScreen = onScreen;
            this.degrees = degrees;
        }
    }
}
