/* Stand-in for Forge's PlayerEvent, not the real class. */
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class PlayerEvent extends Event {
    private final Player player;

    public PlayerEvent(Player player) { this.player = player; }

    public Player getEntity() { return player; }

    public static class ItemPickupEvent extends PlayerEvent {
        private final ItemEntity originalEntity;

        /**
         * The stack is dropped here, while Forge's event returns it from getStack.
         */
        public ItemPickupEvent(Player player, ItemEntity originalEntity, ItemStack stack) {
            super(player);
            this.originalEntity = originalEntity;
        }

        public ItemEntity getOriginalEntity() { return originalEntity; }
    }
}
