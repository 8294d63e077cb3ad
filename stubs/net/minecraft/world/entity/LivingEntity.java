/*
 * Stand-in for Minecraft's LivingEntity, not the real class: held items and item use. While an
 * item is in use, each tick calls its m_5929_ with the remaining ticks, then counts one down; the
 * use ends at 0, or early through releaseUsingItem.
 */
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public abstract ItemStack m_21120_(InteractionHand hand);

    public abstract void m_21008_(InteractionHand hand, ItemStack stack);

    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || isUsingItem()) return;
        useItem = stack;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    public boolean isUsingItem() { return useItemRemaining > 0; }

    /** Lets go of the item in use before its time is up. */
    public void releaseUsingItem() {
        if (!isUsingItem()) return;
        useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        useItemRemaining = 0;
        useItem = ItemStack.f_41583_;
    }

    /** Dies: the host posts LivingDeathEvent, and nothing else happens here. */
    public void die(DamageSource source) {
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!isUsingItem()) return;
        useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        if (--useItemRemaining == 0) useItem = ItemStack.f_41583_;
    }
}
