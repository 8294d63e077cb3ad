/* Stand-in for Forge's NetworkEvent, not the real class: the context a message handler gets. */
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        public boolean packetHandled;
        /** The player who sent the message to the server; null on the client. */
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) { this.sender = sender; }

        public NetworkDirection getDirection() {
            return sender == null ? NetworkDirection.PLAY_TO_CLIENT : NetworkDirection.PLAY_TO_SERVER;
        }

        public ServerPlayer getSender() { return sender; }

        /** The stand-in client and server run on the caller's thread, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) { packetHandled = handled; }
    }
}
