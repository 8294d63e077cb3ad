/* Stand-in for Forge's ModConfigEvent, not the real class: posted on the mod bus once a config file is read. */
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.Event;

public abstract class ModConfigEvent extends Event {
    public static class Loading extends ModConfigEvent {
    }
}
