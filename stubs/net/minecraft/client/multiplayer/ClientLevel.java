/* Stand-in for Minecraft's ClientLevel, not the real class: the client's copy of the world, filled in by the caller. */
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    public ClientLevel() {
        super(true, new Scoreboard());
    }
}
