/* Stand-in for Minecraft's Item, not the real class: the hooks the host calls while an item is used. */
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    /** The host never merges stacks, so it keeps no stack limit. */
    public static class Properties {
        public Properties m_41487_(int size) { return this; }
    }

    public Item(Properties properties) {}

    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }
    public int m_8105_(ItemStack stack) { return 0; }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return new InteractionResultHolder<>(InteractionResult.PASS, player.m_21120_(hand));
    }

    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remainingTicks) {}
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int remainingTicks) {}
}
