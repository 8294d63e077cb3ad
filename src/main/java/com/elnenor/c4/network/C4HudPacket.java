/*
 * Carries every C4 HUD and countdown-audio event from server to client as one message type, with a
 * kind byte that decides which of the text, duration and value fields matter. Static factories
 * build each kind and clamp or blank the fields it doesn't use. encode and decode move the four
 * fields in one fixed order. On the client, handle queues handleClient, which routes the kind to
 * ClientMessageRenderer or CountdownAudio.
 */
package com.elnenor.c4.network;

import com.elnenor.c4.client.ClientMessageRenderer;
import com.elnenor.c4.client.CountdownAudio;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

/**
 * Single multiplexed C4 HUD packet.
 * Server -> client display events:
 *   KIND_NOTICE         — show a notice (text, durationMs)
 *   KIND_SELF_MESSAGE   — show a literal message (text, durationMs)
 *   KIND_INSTALL_START  — begin the planting countdown (durationMs)
 *   KIND_INSTALL_END    — clear the message
 *   KIND_DEFUSE_PANEL   — update the defuse panel (text=name, value=progress 0..1)
 *   KIND_COUNTDOWN_SYNC — start the countdown audio
 *                         (durationMs = elapsed time, value = volume)
 *   KIND_COUNTDOWN_STOP — stop the countdown audio
 */
public class C4HudPacket {

    /**
     * These numbers are the wire codes, so server and client must agree on them; a code outside 0
     * to 6 reaches handleClient's switch, which has no default, and is dropped without effect.
     */
    public static final byte KIND_NOTICE = 0;
    public static final byte KIND_SELF_MESSAGE = 1;
    public static final byte KIND_INSTALL_START = 2;
    public static final byte KIND_INSTALL_END = 3;
    public static final byte KIND_DEFUSE_PANEL = 4;
    public static final byte KIND_COUNTDOWN_SYNC = 5;
    public static final byte KIND_COUNTDOWN_STOP = 6;

    private final byte kind;
    private final String text;
    /**
     * Its meaning depends on kind: the display time for notices, messages and install start, the
     * elapsed playback position for countdown sync, and 0 for the rest.
     */
    private final int durationMs;
    /**
     * Used only by the defuse panel, as progress, and by countdown sync, as volume; all other
     * kinds leave it at 0.
     */
    private final float value;

    public C4HudPacket(byte kind, String text, int durationMs) {
        this(kind, text, durationMs, 0f);
    }

    public C4HudPacket(byte kind, String text, int durationMs, float value) {
        this.kind = kind;
        // Null becomes an empty string, so encode always has text to write and the client never
        // receives null.
        this.text = text == null ? "" : text;
        this.durationMs = durationMs;
        this.value = value;
    }

    public static C4HudPacket notice(String text, int durationMs) {
        return new C4HudPacket(KIND_NOTICE, text, durationMs);
    }

    public static C4HudPacket selfMessage(String text, int durationMs) {
        return new C4HudPacket(KIND_SELF_MESSAGE, text, durationMs);
    }

    public static C4HudPacket installStart(int durationMs) {
        return new C4HudPacket(KIND_INSTALL_START, "", durationMs);
    }

    public static C4HudPacket installEnd() {
        return new C4HudPacket(KIND_INSTALL_END, "", 0);
    }

    public static C4HudPacket defusePanel(String defuserName, float progressFraction) {
        // Progress is clamped to 0..1 before sending, so 1.3 is sent as 1.0 and -0.2 as 0.0.
        return new C4HudPacket(KIND_DEFUSE_PANEL, defuserName, 0, Math.max(0f, Math.min(1f, progressFraction)));
    }

    /** Start the countdown audio at {@code elapsedMs} with the given volume. */
    public static C4HudPacket countdownSync(int elapsedMs, float volume) {
        // A negative elapsed time is sent as 0, so -50 ms starts the audio from the beginning;
        // volume is passed through unclamped.
        return new C4HudPacket(KIND_COUNTDOWN_SYNC, "", Math.max(0, elapsedMs), volume);
    }

    /** Stop the countdown audio. */
    public static C4HudPacket countdownStop() {
        return new C4HudPacket(KIND_COUNTDOWN_STOP, "", 0);
    }

    public byte getKind() { return kind; }
    public String getText() { return text; }
    public int getDurationMs() { return durationMs; }
    public float getValue() { return value; }

    /**
     * The write order here of kind, text, duration and value must stay identical to the read order
     * in decode.
     */
    public static void encode(C4HudPacket packet, FriendlyByteBuf buf) {
        buf.writeByte(packet.kind);
        buf.m_130072_(packet.text, 1024);
        buf.m_130130_(packet.durationMs);
        buf.writeFloat(packet.value);
    }

    public static C4HudPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the four reads happen in the same
        // order encode wrote them.
        return new C4HudPacket(buf.readByte(), buf.m_130136_(1024), buf.m_130242_(), buf.readFloat());
    }

    private static void handleClient(C4HudPacket packet) {
        switch (packet.kind) {
            case KIND_NOTICE:
                ClientMessageRenderer.showNotice(packet.text, packet.durationMs);
                break;
            case KIND_SELF_MESSAGE:
                // Unlike a notice, this text is first passed through Component.m_237113_ and then
                // shown with showMessage.
                ClientMessageRenderer.showMessage(Component.m_237113_(packet.text), packet.durationMs);
                break;
            case KIND_INSTALL_START:
                ClientMessageRenderer.startInstallCountdown(packet.durationMs);
                break;
            case KIND_INSTALL_END:
                ClientMessageRenderer.clearMessage();
                break;
            case KIND_DEFUSE_PANEL:
                ClientMessageRenderer.showDefuseProgress(packet.text, packet.value);
                break;
            case KIND_COUNTDOWN_SYNC:
                CountdownAudio.start(packet.durationMs, packet.value);
                break;
            case KIND_COUNTDOWN_STOP:
                CountdownAudio.stop();
                break;
        }
    }

    public static void handle(C4HudPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Work runs only when the packet is received on the client; a copy arriving on the server
        // is marked handled and otherwise ignored.
        if (context.getDirection().getReceptionSide().isClient()) {
            // enqueueWork runs handleClient on the client's main thread rather than the network
            // thread.
            context.enqueueWork(() -> handleClient(packet));
        }
        context.setPacketHandled(true);
    }
}
