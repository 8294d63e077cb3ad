/*
 * Stand-in for Minecraft's FriendlyByteBuf, not the real class: wraps a netty buffer and adds the
 * protocol's VarInt and length-prefixed UTF-8 string encodings.
 */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * Wraps the buffer rather than extending ByteBuf as Minecraft's class does, so only the methods
 * shown here exist.
 */
public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }

    public void writeByte(int value) { buf.writeByte(value); }
    public byte readByte() { return buf.readByte(); }
    public void writeFloat(float value) { buf.writeFloat(value); }
    public float readFloat() { return buf.readFloat(); }

    public void m_130130_(int value) {
        // Seven bits a byte, low bits first; the high bit says another byte follows.
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public void m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        buf.writeBytes(bytes);
    }

    public String m_130136_(int maxLength) {
        int length = m_130242_();
        if (length > maxLength * 3 || length < 0) {
            throw new IllegalStateException("String too long: " + length + " bytes, max " + maxLength * 3);
        }
        String text = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.skipBytes(length);
        if (text.length() > maxLength) throw new IllegalStateException("String too long: " + text.length());
        return text;
    }
}
