/* Stand-in for Minecraft's PlayerTeam, not the real class: a named team. */
package net.minecraft.world.scores;

public class PlayerTeam extends Team {
    private final String name;

    PlayerTeam(String name) { this.name = name; }

    @Override public String m_5758_() { return name; }
}
