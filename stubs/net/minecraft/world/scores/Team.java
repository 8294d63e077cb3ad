/* Stand-in for Minecraft's Team, not the real class. */
package net.minecraft.world.scores;

public abstract class Team {
    public abstract String m_5758_();
}
