/*
 * Emission sites call beep, packet or sound, and each passes its arguments unchanged to the
 * matching callback of the listener that setListener last installed. Installing or clearing a
 * listener therefore affects every later emission, from any thread.
 */
package com.elnenor.c4;

import com.elnenor.c4.network.C4HudPacket;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

/**
 * Debug hook for observing server-side C4 behaviour (sounds, beeps, and HUD
 * packets). A single volatile listener reference is consulted at every
 * emission point; with no listener installed each call is a null check and
 * an early return.
 */
public final class C4Debug {

    /**
     * Listener for server-side C4 emissions. Every callback defaults to a
     * no-op so implementations can override only what they observe.
     */
    public interface Listener {
        /** A bomb beep was reported. */
        default void onBeep(ServerLevel level, Vec3 bombPos, int ticksLeft) {}

        /** A C4 HUD packet for {@code player} was reported. */
        default void onPacket(ServerPlayer player, C4HudPacket packet) {}

        /** A C4 sound was reported. */
        default void onSound(ServerLevel level, SoundEvent event, Vec3 bombPos,
                             float volume, float pitch) {}
    }

    /**
     * Volatile, so a listener set on one thread is seen by emissions on another without locking;
     * null means no listener is installed.
     */
    @Nullable
    private static volatile Listener listener;

    private C4Debug() {}

    /** Install (or, with {@code null}, remove) the global listener. */
    public static void setListener(@Nullable Listener newListener) {
        // Replacing the field drops the previous listener outright, because only one listener can
        // be installed at a time.
        listener = newListener;
    }

    public static void beep(ServerLevel level, Vec3 bombPos, int ticksLeft) {
        // Reading the field once into a local means a concurrent setListener(null) after the check
        // cannot turn the call into a null dereference.
        Listener current = listener;
        if (current != null) {
            current.onBeep(level, bombPos, ticksLeft);
        }
    }

    public static void packet(ServerPlayer player, C4HudPacket packet) {
        Listener current = listener;
        if (current != null) {
            current.onPacket(player, packet);
        }
    }

    public static void sound(ServerLevel level, SoundEvent event, Vec3 bombPos,
                             float volume, float pitch) {
        Listener current = listener;
        if (current != null) {
            current.onSound(level, event, bombPos, volume, pitch);
        }
    }
}
