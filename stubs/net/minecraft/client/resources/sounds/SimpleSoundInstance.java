/* Stand-in for Minecraft's SimpleSoundInstance, not the real class: a sound to play once. */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final float volume;

    /**
     * Keeps only the location and volume; pitch, position and the other arguments are dropped,
     * unlike Minecraft's.
     */
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch,
                               RandomSource random, boolean looping, int delay, Attenuation attenuation,
                               double x, double y, double z, boolean relative) {
        this.location = location;
        this.volume = volume;
    }

    @Override public ResourceLocation getLocation() { return location; }
    @Override public float getVolume() { return volume; }
}
