/* Stand-in for Forge's NetworkDirection, not the real enum: which way a message goes. */
package net.minecraftforge.network;

import net.minecraftforge.fml.LogicalSide;

public enum NetworkDirection {
    PLAY_TO_CLIENT, PLAY_TO_SERVER;

    public LogicalSide getReceptionSide() { return this == PLAY_TO_CLIENT ? LogicalSide.CLIENT : LogicalSide.SERVER; }
}
