/* Jobs 2, 9, 14 and 16: the fuse, its beeps and alerts, the explosion, the cue sounds and the debug hook. */
package com.elnenor.c4;

import static com.elnenor.c4.network.C4HudPacket.KIND_COUNTDOWN_STOP;
import static com.elnenor.c4.network.C4HudPacket.KIND_NOTICE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnenor.c4.entity.C4Entity;
import com.elnenor.c4.network.C4HudPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CountdownTest extends HostTest {

    @Test
    void theFuseBeepsWarnsAndExplodes() {
        List<Integer> beeps = new ArrayList<>();
        List<String> hooked = new ArrayList<>();
        // Records the ticks left at each beep, HUD packets as player:kind, and sounds as
        // event@volume/pitch.
        C4Debug.setListener(new C4Debug.Listener() {
            @Override public void onBeep(ServerLevel l, Vec3 pos, int ticksLeft) { beeps.add(ticksLeft); }
            @Override public void onPacket(ServerPlayer p, C4HudPacket packet) { hooked.add(p.m_6302_() + ":" + packet.getKind()); }
            @Override public void onSound(ServerLevel l, SoundEvent e, Vec3 pos, float volume, float pitch) {
                hooked.add(e + "@" + volume + "/" + pitch);
            }
        });
        ServerPlayer player = join("Planter", 3.5, 65, 5.5);
        C4Entity c4 = plant(player);
        tick(1);
        // One tick after planting 799 ticks remain, so the fuse is 800 ticks.
        assertEquals(799, c4.getTicksLeft());
        tick(799);
        assertEquals(0, c4.getTicksLeft());
        // At zero ticks left the bomb still exists; it explodes on the following tick.
        assertFalse(c4.m_213877_());
        // Drains the earlier HUD packets so end holds only the explosion's.
        hud(player);
        tick(1);

        assertTrue(c4.m_213877_());
        // The explosion is at the bomb's position, 0.05 above the planter's feet, with power 4.
        assertEquals(List.of(new Level.Explosion(3.5, 65.05, 5.5, 4.0f)), level.explosions);
        // State 2 marks the explosion, and the position scores are reset to 0.
        assertEquals(List.of(2, 0, 0, 0), List.of(score("c4state"), score("p1score"), score("p2score"), score("p3score")));
        List<C4HudPacket> end = hud(player);
        assertEquals(List.of("§cC4 已爆炸！"), texts(end, KIND_NOTICE));
        assertTrue(end.stream().anyMatch(p -> p.getKind() == KIND_COUNTDOWN_STOP));
        assertEquals(List.of("§eC4 还剩 20 秒！", "§6C4 还剩 10 秒！", "§cC4 即将爆炸！"), player.chat);
        ClientboundSoundPacket blast = sounds(player, "qis4c4:tw").get(0);
        assertEquals(0.8f, blast.pitch);
        // The blast uses pitch 0.8 and ten times the cue volume for the planter's 0.05-block
        // distance.
        assertEquals(10f * C4Constants.cueVolume(0.05), blast.volume, 1e-4);

        assertEquals(40, beeps.get(0));
        for (int i = 1; i < beeps.size(); i++) {
            // The first beep is at 40 ticks left, and each later beep comes
            // beepIntervalTicks(previous) ticks after the one before.
            assertEquals(beeps.get(i - 1) - C4Constants.beepIntervalTicks(beeps.get(i - 1)), beeps.get(i));
        }
        // Every beep sends one hat sound to the player.
        assertEquals(beeps.size(), sounds(player, "minecraft:block.note_block.hat").size());
        assertTrue(hooked.containsAll(List.of("Planter:5", "Planter:6", "qis4c4:c4plant@1.0/1.0",
                "minecraft:block.note_block.hat@1.5/1.0", "qis4c4:tw@10.0/0.8")));
    }

    @Test
    void cuesReachEveryPlayerAtTheirOwnPosition() {
        ServerPlayer planter = join("Planter", 3.5, 65, 5.5);
        ServerPlayer far = join("Far", 103.5, 65, 5.5);
        plant(planter);
        // After 761 ticks, 39 remain: one tick past the first beep at 40, and before the
        // explosion.
        tick(761);

        ClientboundSoundPacket voice = sounds(far, "qis4c4:c4plant").get(0);
        // The far player hears the voice at their own position, at the cue volume for their
        // 100-block distance.
        assertEquals(List.of(103.5, 65.0, 5.5), List.of(voice.x, voice.y, voice.z));
        assertEquals(C4Constants.cueVolume(100.0), voice.volume, 1e-4);
        // Both players get the same seed for the voice.
        assertEquals(voice.seed, sounds(planter, "qis4c4:c4plant").get(0).seed);
        assertEquals(C4Constants.cueVolume(0.05), sounds(planter, "qis4c4:c4plant").get(0).volume, 1e-4);
        // The hat beep plays at 1.5 times the cue volume.
        assertEquals(1.5f * C4Constants.cueVolume(100.0), sounds(far, "minecraft:block.note_block.hat").get(0).volume, 1e-4);
    }
}
