/* Stand-in for Minecraft's ServerScoreboard, not the real class: the server's one scoreboard. */
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

public class ServerScoreboard extends Scoreboard {
}
