/* Stand-in for Minecraft's scoreboard Objective, not the real class. */
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Objective {
    public final String name;
    public final ObjectiveCriteria criteria;
    public final Component displayName;
    public final ObjectiveCriteria.RenderType renderType;

    Objective(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        this.name = name;
        this.criteria = criteria;
        this.displayName = displayName;
        this.renderType = renderType;
    }
}
