/* Stand-in for Minecraft's scoreboard Objective, not the real class. */
package net.minecraft.world.scores;

public class Objective {
    Objective() {}
}
