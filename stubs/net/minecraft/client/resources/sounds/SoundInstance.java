/* Stand-in for Minecraft's SoundInstance, not the real interface. */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    enum Attenuation { NONE }

    ResourceLocation getLocation();

    float getVolume();
}
