/* Stand-in for Forge's NetworkDirection, not the real enum: the host only sends from server to client. */
package net.minecraftforge.network;

import net.minecraftforge.fml.LogicalSide;

public enum NetworkDirection {
    PLAY_TO_CLIENT;

    public LogicalSide getReceptionSide() { return LogicalSide.CLIENT; }
}
