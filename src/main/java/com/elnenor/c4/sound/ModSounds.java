/*
 * Registers the mod's sound events: the plant voice, the defuse and explosion cues, the old
 * whole-file countdown and one event per countdown segment, in CountdownSegments.NAMES order. The
 * beep is vanilla's note-block hat.
 */
package com.elnenor.c4.sound;

import com.elnenor.c4.qis4c4;

import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, qis4c4.MODID);

    public static final RegistryObject<SoundEvent> C4_COUNTDOWN = register("c4countdown");
    public static final RegistryObject<SoundEvent> C4_PLANT = register("c4plant");
    public static final RegistryObject<SoundEvent> CTW_SOUND = register("ctw");
    public static final RegistryObject<SoundEvent> TW_SOUND = register("tw");
    /** Entry i plays segment i, the same index as CountdownSegments.NAMES. */
    public static final List<RegistryObject<SoundEvent>> COUNTDOWN_SEGMENTS =
            Arrays.stream(CountdownSegments.NAMES).map(ModSounds::register).toList();

    private ModSounds() {}

    public static SoundEvent ALARM_SOUND() {
        return SoundEvents.f_12215_.m_203334_();
    }

    private static RegistryObject<SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation(qis4c4.MODID, name)));
    }
}
