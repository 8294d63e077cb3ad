/* Stand-in for Minecraft's MutableComponent, not the real class: literal text plus appended parts. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final StringBuilder text;

    MutableComponent(String text) { this.text = new StringBuilder(text); }

    public MutableComponent m_7220_(Component other) {
        text.append(other.getString());
        return this;
    }

    /** Styles change how text looks, not what getString reads, so they are not kept. */
    public MutableComponent m_130940_(ChatFormatting format) { return this; }

    @Override public String getString() { return text.toString(); }
}
