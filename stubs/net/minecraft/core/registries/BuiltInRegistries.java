/* Stand-in for Minecraft's BuiltInRegistries, not the real class: only the sound event registry. */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
    public static final Registry<SoundEvent> f_256894_ = new Registry<>();

    private BuiltInRegistries() {}
}
