/*
 * Starts a defuse when a player interacts with a planted C4Entity. A direct interaction with the
 * entity uses it as the target. A right-click holding shears or nothing casts a ray up to REACH
 * and picks the nearest C4 whose bounding box the ray crosses. Every path that finds a C4 cancels
 * the event and calls tryStartDefuse, which forwards only on the server, and only for a
 * ServerPlayer, to the entity's own tryStartDefuse. An empty hand fires no RightClickItem: its
 * click in the air (RightClickEmpty, client only) asks the server to run that look-up instead.
 */
package com.elnenor.c4.handler;

import com.elnenor.c4.entity.C4Entity;
import com.elnenor.c4.network.C4DefuseRequestPacket;
import com.elnenor.c4.network.PacketHandler;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles C4 interaction - starting a defuse by interacting with or looking at C4.
 */
@Mod.EventBusSubscriber(modid = "qis4c4")
public class C4InteractionHandler {

    /**
     * REACH sets the length of the look ray, how far the search box grows around the player, and
     * the start value of closestDistance (5.0).
     */
    private static final double REACH = 4.0;

    /**
     * Handle entity right-click interaction.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof C4Entity c4)) return;

        // The event is cancelled on both sides, but tryStartDefuse acts only on the server.
        event.setCanceled(true);
        tryStartDefuse(event.getEntity(), c4);
    }

    /**
     * Handle specific entity interaction (with interaction point).
     */
    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!(event.getTarget() instanceof C4Entity c4)) return;

        event.setCanceled(true);
        tryStartDefuse(event.getEntity(), c4);
    }

    /**
     * Handle right-click with shears or an empty hand - look for nearby C4.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack stack = player.m_21205_();

        // Only handle if holding shears or nothing
        if (!stack.m_150930_(Items.f_42574_) && !stack.m_41619_()) return;

        // Look for C4 entity the player is looking at
        C4Entity c4 = findLookedAtC4(player);
        // When nothing is hit the event is left uncancelled, so the normal use of the held item
        // goes ahead.
        if (c4 == null) return;

        event.setCanceled(true);
        tryStartDefuse(player, c4);
    }

    /**
     * Handle right-click in the air with an empty hand, which Forge posts on the client only: when
     * the client sees a C4 in view, the server is asked to do the same look-up.
     */
    @SubscribeEvent
    public static void onRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
        Player player = event.getEntity();
        if (!player.m_21205_().m_41619_() || findLookedAtC4(player) == null) return;
        PacketHandler.INSTANCE.sendToServer(new C4DefuseRequestPacket());
    }

    /**
     * The server's side of onRightClickEmpty, from the server's own view of the player.
     */
    public static void defuseLookedAt(ServerPlayer player) {
        C4Entity c4 = findLookedAtC4(player);
        if (c4 != null) tryStartDefuse(player, c4);
    }

    /**
     * Start defusing the C4 on the server side.
     */
    private static void tryStartDefuse(Player player, C4Entity c4) {
        if (player.m_9236_().f_46443_) return;

        if (player instanceof ServerPlayer serverPlayer) {
            c4.tryStartDefuse(serverPlayer);
        }
    }

    /**
     * Find C4 entity the player is looking at.
     */
    @Nullable
    private static C4Entity findLookedAtC4(Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        // end = eye + look × REACH. For example, looking along +x from (0, 65, 0) gives (4, 65,
        // 0).
        Vec3 end = eye.m_82520_(look.f_82479_ * REACH, look.f_82480_ * REACH, look.f_82481_ * REACH);

        AABB searchBox = player.m_20191_().m_82400_(REACH);
        C4Entity closest = null;
        // The ray is at most REACH long and the bound starts above REACH, so the first box it
        // crosses is always accepted.
        double closestDistance = REACH + 1.0;

        for (Entity entity : player.m_9236_().m_6249_(player, searchBox, e -> e instanceof C4Entity)) {
            C4Entity c4 = (C4Entity) entity;

            // Check if player is looking at this C4's bounding box
            Optional<Vec3> hitResult = c4.m_20191_().m_82371_(eye, end);
            // A present result means the eye-to-end segment enters this C4's box. The distance to
            // that point ranks the candidates, so when boxes overlap the nearest one wins.
            if (hitResult.isPresent()) {
                double distance = eye.m_82554_(hitResult.get());
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = c4;
                }
            }
        }

        return closest;
    }
}
