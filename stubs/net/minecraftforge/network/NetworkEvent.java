/* Stand-in for Forge's NetworkEvent, not the real class: the context a message handler gets on the client. */
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    public static class Context {
        public boolean packetHandled;

        public NetworkDirection getDirection() { return NetworkDirection.PLAY_TO_CLIENT; }

        /** The stand-in client runs on the caller's thread, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) { packetHandled = handled; }
    }
}
