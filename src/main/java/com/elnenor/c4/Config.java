/*
 * The mod's settings, read by Forge from config/qis4c4-common.toml (written with the defaults when
 * missing). On each load the values are copied into the public static fields that the rest of the
 * mod reads; the two team lists are normalized on the way.
 */
package com.elnenor.c4;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = qis4c4.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config {
    /**
     * Each define call appends a key to this builder, and static fields initialize from top to
     * bottom, so SPEC must stay below every value it should contain.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * The default supplier gives an empty list, and isString checks each element. The list is kept
     * as read and is only normalized when onLoad copies it.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> ALLOWED_INSTALL_TEAMS = BUILDER
            .comment("Teams whose players may plant C4 (the planting side). Empty: every player may plant.",
                    "An entry \"\" stands for players with no team.")
            .defineListAllowEmpty(List.of("allowed_install_teams"), List::of, Config::isString);
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> ALLOWED_DEFUSE_TEAMS = BUILDER
            .comment("Teams whose players may defuse C4. Empty: everyone may defuse except the teams in",
                    "allowed_install_teams. An entry \"\" stands for players with no team.")
            .defineListAllowEmpty(List.of("allowed_defuse_teams"), List::of, Config::isString);
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> ALLOWED_BLOCKS = BUILDER
            .comment("Registry ids of the blocks a player must stand on to plant C4.")
            .defineListAllowEmpty(List.of("allowed_blocks"), () -> List.of("minecraft:end_stone_bricks"), Config::isString);
    private static final ForgeConfigSpec.BooleanValue ENABLE_C4_DROP = BUILDER
            .comment("With keepInventory on, a player who dies drops the C4 they carry, and everyone is told where.")
            .define("enable_c4_drop", true);
    private static final ForgeConfigSpec.DoubleValue COUNTDOWN_RADIUS = BUILDER
            .comment("Players within this many blocks of a planted C4 hear its countdown track.")
            .defineInRange("countdown_radius", 32.0, 0.0, Double.MAX_VALUE);
    private static final ForgeConfigSpec.BooleanValue DROPPED_C4_MARKER = BUILDER
            .comment("Show a marker over C4 lying on the ground.")
            .define("dropped_c4_marker", true);
    /**
     * A value outside its range is put back to the default and written to the file: ConfigTest
     * writes 1000.0 for this key and reads back 64.0.
     */
    private static final ForgeConfigSpec.DoubleValue DROPPED_C4_MARKER_RANGE = BUILDER
            .comment("How far away, in blocks, dropped C4 still gets a marker.")
            .defineInRange("dropped_c4_marker_range", 64.0, 16.0, 512.0);

    /**
     * The mod constructor registers this as the COMMON config, and the values above can be read
     * only after Forge has loaded it.
     */
    static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * These start with the same values as the spec defaults, so code that reads them before the
     * first load sees the defaults. Tests assign them directly, and onLoad overwrites all seven.
     */
    public static List<? extends String> allowedInstallTeams = List.of();
    public static List<? extends String> allowedDefuseTeams = List.of();
    public static List<? extends String> allowedBlocks = List.of("minecraft:end_stone_bricks");
    public static boolean enableC4Drop = true;
    public static double countdownRadius = 32.0;
    public static boolean droppedC4Marker = true;
    public static double droppedC4MarkerRange = 64.0;

    /**
     * Element validator for the three lists; null and non-string elements fail it.
     */
    private static boolean isString(Object value) {
        return value instanceof String;
    }

    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        // Only the two team lists are normalized; the block ids below are taken as written.
        allowedInstallTeams = normalizeTeamList("allowed_install_teams", ALLOWED_INSTALL_TEAMS.get());
        allowedDefuseTeams = normalizeTeamList("allowed_defuse_teams", ALLOWED_DEFUSE_TEAMS.get());
        allowedBlocks = ALLOWED_BLOCKS.get();
        enableC4Drop = ENABLE_C4_DROP.get();
        countdownRadius = COUNTDOWN_RADIUS.get();
        droppedC4Marker = DROPPED_C4_MARKER.get();
        droppedC4MarkerRange = DROPPED_C4_MARKER_RANGE.get();
    }

    /**
     * Trims each team name and drops repeats, keeping the first and the order; every blank entry
     * becomes one "" (players with no team). The key names the setting in the log when anything
     * changed.
     */
    public static List<? extends String> normalizeTeamList(String key, List<? extends String> raw) {
        // Worked example from ConfigTest: [" red ", "red", "", "  ", "blue"] trims to red, red,
        // "", "", blue. The second red and the second "" are already present, so the result is
        // [red, "", blue].
        List<String> normalized = new ArrayList<>();
        for (String entry : raw) {
            String team = entry.trim();
            // The comparison is exact after trimming, so names that differ only in case stay
            // separate entries.
            if (!normalized.contains(team)) {
                normalized.add(team);
            }
        }
        // List equality compares elements in order, so a trim or a dropped repeat logs one line
        // per load and a list that is already clean logs nothing. The new list is returned either
        // way.
        if (!normalized.equals(raw)) {
            qis4c4.LOGGER.info("[C4] config {}: {} read as {}", key, raw, normalized);
        }
        return normalized;
    }

    /** The player's team name; "" for no team and for no player (the console). */
    public static String teamNameOf(@Nullable Player player) {
        // A null player and a player with no team both give "", the same value a blank config
        // entry becomes, so a team list holding "" matches them and the console.
        Team team = player == null ? null : player.m_5647_();
        return team == null ? "" : team.m_5758_();
    }
}
