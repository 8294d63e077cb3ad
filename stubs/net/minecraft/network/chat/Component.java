/* Stand-in for Minecraft's chat Component, not the real interface: text that can be read back. */
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    String getString();
}
