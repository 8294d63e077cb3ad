/* Stand-in for Minecraft's Scoreboard, not the real class: objectives, scores per holder and teams by name. */
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<String, Map<Objective, Score>> scores = new HashMap<>();
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamOfHolder = new HashMap<>();

    public Objective m_83477_(String name) { return objectives.get(name); }

    /**
     * The criteria, display name and render type are ignored here; Minecraft's Objective keeps
     * them.
     */
    public Objective m_83436_(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        Objective objective = new Objective();
        objectives.put(name, objective);
        return objective;
    }

    public Score m_83471_(String holder, Objective objective) {
        return scores.computeIfAbsent(holder, h -> new HashMap<>()).computeIfAbsent(objective, o -> new Score());
    }

    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public void m_83475_(PlayerTeam team) {
        teams.remove(team.m_5758_());
        teamOfHolder.values().removeIf(t -> t == team);
    }

    public PlayerTeam m_83489_(String name) { return teams.get(name); }

    /**
     * Only the holder-to-team map changes; Minecraft also adds the holder to the team's own player
     * list.
     */
    public boolean m_6546_(String holder, PlayerTeam team) {
        teamOfHolder.put(holder, team);
        return true;
    }

    public PlayerTeam getPlayersTeam(String holder) { return teamOfHolder.get(holder); }
}
