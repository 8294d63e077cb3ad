/* Stand-in for Minecraft's SoundEvents, not the real class: the vanilla sound the mod plays. */
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> f_12215_ =
            new Holder.Reference<>(SoundEvent.m_262824_(new ResourceLocation("minecraft", "block.note_block.hat")));

    private SoundEvents() {}
}
