/* Stand-in for Forge's PacketDistributor, not the real class: who a message goes to. */
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    /**
     * Only PLAYER and ALL exist here, while Forge's PacketDistributor also has targets such as
     * TRACKING_ENTITY.
     */
    public static final PacketDistributor<Supplier<ServerPlayer>> PLAYER = new PacketDistributor<>(p -> List.of(p.get()));
    public static final PacketDistributor<Void> ALL =
            new PacketDistributor<>(v -> ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_());

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) { this.targets = targets; }

    public PacketTarget with(T argument) { return new PacketTarget(targets.apply(argument)); }

    public PacketTarget noArg() { return with(null); }

    public record PacketTarget(List<ServerPlayer> players) {}
}
