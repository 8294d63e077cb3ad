/*
 * Carries the bomb's state and block position to the vanilla scoreboard, where command blocks and
 * data packs read them: objective c4state (0 none, 1 planted, 2 exploded, 3 defused) and p1score,
 * p2score, p3score (X, Y, Z), all on the score holder #C4. A missing objective is created before
 * it is written.
 */
package com.elnenor.c4;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public final class ModInitializer {
    private static final String HOLDER = "#C4";
    private static final String STATE = "c4state";

    private ModInitializer() {}

    public static int getCurrentC4State(MinecraftServer server) {
        Scoreboard scoreboard = server.m_129896_();
        Objective objective = scoreboard.m_83477_(STATE);
        return objective == null ? 0 : scoreboard.m_83471_(HOLDER, objective).m_83400_();
    }

    public static void updateC4State(MinecraftServer server, int state) {
        setScore(server, STATE, state);
    }

    public static void updateC4Position(MinecraftServer server, int x, int y, int z) {
        setScore(server, "p1score", x);
        setScore(server, "p2score", y);
        setScore(server, "p3score", z);
    }

    public static void clearC4Position(MinecraftServer server) {
        updateC4Position(server, 0, 0, 0);
    }

    private static void setScore(MinecraftServer server, String name, int value) {
        Scoreboard scoreboard = server.m_129896_();
        Objective objective = scoreboard.m_83477_(name);
        if (objective == null) {
            objective = scoreboard.m_83436_(name, ObjectiveCriteria.f_83588_, Component.m_237113_(name),
                    ObjectiveCriteria.RenderType.INTEGER);
        }
        scoreboard.m_83471_(HOLDER, objective).m_83402_(value);
    }
}
