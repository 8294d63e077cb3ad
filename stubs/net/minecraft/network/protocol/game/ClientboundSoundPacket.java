/* Stand-in for Minecraft's ClientboundSoundPacket, not the real class: a sound to play at a point. */
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientboundSoundPacket implements Packet<ClientGamePacketListener> {
    public final Holder<SoundEvent> sound;
    public final double x, y, z;
    public final float volume, pitch;
    public final long seed;

    /**
     * The sound source argument is dropped, unlike Minecraft's packet, which keeps and sends it.
     */
    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z,
                                  float volume, float pitch, long seed) {
        this.sound = sound;
        this.x = x;
        this.y = y;
        this.z = z;
        this.volume = volume;
        this.pitch = pitch;
        this.seed = seed;
    }
}
