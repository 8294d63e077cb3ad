/* Job 13: the config file reaches the fields the mod reads. */
package com.elnenor.c4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

class ConfigTest extends HostTest {

    @Test
    void aMissingFileIsWrittenWithTheDefaults() throws Exception {
        // gameDir comes from HostTest; the file already exists because loading wrote it with the
        // defaults.
        String file = Files.readString(gameDir.resolve("config/qis4c4-common.toml"));
        assertTrue(file.contains("allowed_blocks = [\"minecraft:end_stone_bricks\"]"), file);
        assertTrue(file.contains("dropped_c4_marker_range = 64.0"), file);
        // After that first load the fields hold the defaults.
        assertEquals(List.of(List.of(), List.of(), List.of("minecraft:end_stone_bricks")),
                List.of(Config.allowedInstallTeams, Config.allowedDefuseTeams, Config.allowedBlocks));
        assertEquals(List.of(true, 32.0, true, 64.0),
                List.of(Config.enableC4Drop, Config.countdownRadius, Config.droppedC4Marker, Config.droppedC4MarkerRange));
    }

    @Test
    void valuesInTheFileReachTheFields() throws Exception {
        Path file = gameDir.resolve("config/qis4c4-common.toml");
        // Writes team entries with spaces, a repeat and two blanks, plus a marker range above its
        // 512 maximum.
        Files.writeString(file, String.join("\n",
                "allowed_install_teams = [\" red \", \"red\", \"\", \"  \", \"blue\"]",
                "allowed_defuse_teams = [\"green\"]",
                "allowed_blocks = [\"minecraft:stone\"]",
                "enable_c4_drop = false",
                "countdown_radius = 12.5",
                "dropped_c4_marker = false",
                "dropped_c4_marker_range = 1000.0", ""));
        // Reloading from gameDir runs onLoad with the new file.
        ModLoader.loadConfigs(gameDir);

        // The install list normalizes to red, "", blue; the defuse list is already clean.
        assertEquals(List.of(List.of("red", "", "blue"), List.of("green"), List.of("minecraft:stone")),
                List.of(Config.allowedInstallTeams, Config.allowedDefuseTeams, Config.allowedBlocks));
        // 1000.0 falls outside 16 to 512, so the default 64.0 is used and written back, as the
        // next check reads.
        assertEquals(List.of(false, 12.5, false, 64.0),
                List.of(Config.enableC4Drop, Config.countdownRadius, Config.droppedC4Marker, Config.droppedC4MarkerRange));
        assertTrue(Files.readString(file).contains("dropped_c4_marker_range = 64.0"));
    }
}
