/*
 * Plays the bomb's cues on the server for every player in a level. Each cue method picks a sound,
 * a base volume and a pitch, then calls broadcast. broadcast sends each player their own sound
 * packet at that player's position. The volume is scaled by C4Constants.cueVolume of the player's
 * distance to the bomb, and every player gets the same seed.
 */
package com.elnenor.c4.sound;

import com.elnenor.c4.C4Constants;
import com.elnenor.c4.C4Debug;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class C4Sounds {
    private C4Sounds() {}

    public static void countdown(ServerLevel level, Vec3 bombPos) {
        // Base volumes differ by cue: 3 for the countdown, 1.5 for beep and defuse, 10 for the
        // explosion, which also has the lower pitch of 0.8.
        broadcast(level, ModSounds.C4_COUNTDOWN.get(), bombPos, 3f, 1f);
    }

    public static void plantVoice(ServerLevel level, Vec3 bombPos) {
        broadcast(level, ModSounds.C4_PLANT.get(), bombPos, 1f, 1f);
    }

    public static void beep(ServerLevel level, Vec3 bombPos, int ticksLeft) {
        C4Debug.beep(level, bombPos, ticksLeft);
        // ticksLeft goes only to the debug hook; the beep itself is the same on every call.
        broadcast(level, ModSounds.ALARM_SOUND(), bombPos, 1.5f, 1f);
    }

    public static void defused(ServerLevel level, Vec3 bombPos) {
        broadcast(level, ModSounds.CTW_SOUND.get(), bombPos, 1.5f, 1f);
    }

    public static void exploded(ServerLevel level, Vec3 bombPos) {
        broadcast(level, ModSounds.TW_SOUND.get(), bombPos, 10f, 0.8f);
    }

    public static void broadcast(ServerLevel level, SoundEvent event, Vec3 bombPos, float volume, float pitch) {
        if (event == null) return;
        if (level.m_7654_() == null) return;
        // One seed is drawn per broadcast and sent to every player.
        long seed = level.m_213780_().m_188505_();
        // The registry holder is looked up once, outside the player loop.
        Holder<SoundEvent> holder = BuiltInRegistries.f_256894_.m_263177_(event);
        C4Debug.sound(level, event, bombPos, volume, pitch);
        for (ServerPlayer player : level.m_6907_()) {
            if (player.f_8906_ == null) {
                continue;
            }
            // Example: a result of 100 from m_20238_ gives a distance of 10, so a beep's base
            // volume of 1.5 is multiplied by cueVolume(10).
            double distance = Math.sqrt(player.m_20238_(bombPos));
            float playerVolume = volume * C4Constants.cueVolume(distance);
            // Any exception while sending to one player is swallowed, so the loop goes on and the
            // remaining players still get the cue.
            try {
                // Played at the player's own position, volume scaled by distance to the bomb
                player.f_8906_.m_9829_(new ClientboundSoundPacket(holder, SoundSource.BLOCKS,
                        player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        playerVolume, pitch, seed));
            } catch (Exception ignored) {
            }
        }
    }
}
