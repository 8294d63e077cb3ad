/*
 * Stand-in for Minecraft's ServerPlayer, not the real class: a player on the server with a
 * connection that keeps what it is sent, its chat lines and a permission level (0 unless set).
 * useItem and interactOn are the host's paths for a right click in the air and on an entity; an
 * empty hand sends the server nothing (the client's Minecraft.startUseItem).
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerPlayer extends Player {
    private static final Logger LOGGER = LoggerFactory.getLogger("Chat");

    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    public final List<String> chat = new ArrayList<>();
    public int permissionLevel;
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public void m_213846_(Component message) {
        chat.add(message.getString());
        LOGGER.info("[to {}] {}", m_6302_(), message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    /** Right click with the item in hand: Forge's RightClickItem first, then the item's use unless cancelled. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(this, hand))) return InteractionResult.FAIL;
        return stack.m_41720_().m_7203_(m_9236_(), this, hand).m_19089_();
    }

    /** Right click on an entity: Forge's EntityInteract. */
    public void interactOn(Entity target, InteractionHand hand) {
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
    }
}
