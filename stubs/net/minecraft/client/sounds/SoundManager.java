/* Stand-in for Minecraft's SoundManager, not the real class: there is no speaker, so it keeps what was played and stopped. */
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    public final List<SoundInstance> stopped = new ArrayList<>();

    public void m_120367_(SoundInstance sound) { played.add(sound); }
    public void m_120399_(SoundInstance sound) { stopped.add(sound); }
}
