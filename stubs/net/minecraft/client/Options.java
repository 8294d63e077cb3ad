/* Stand-in for Minecraft's Options, not the real class. */
package net.minecraft.client;

public class Options {
    /** F1: hide the GUI. */
    public boolean f_92062_;
}
