/* Stand-in for Minecraft's player Inventory, not the real class: 36 slots (0 is the main hand) and the offhand as slot 36. */
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int OFFHAND_SLOT = 36;
    private final ItemStack[] slots = new ItemStack[37];

    public Inventory() {
        Arrays.fill(slots, ItemStack.f_41583_);
    }

    public int m_6643_() { return slots.length; }
    public ItemStack m_8020_(int slot) { return slots[slot]; }
    public void m_6836_(int slot, ItemStack stack) { slots[slot] = stack; }

    public boolean m_36063_(ItemStack stack) {
        for (ItemStack s : slots) {
            if (!s.m_41619_() && s.m_41720_() == stack.m_41720_()) return true;
        }
        return false;
    }

    /** Puts the stack in the first empty slot of the 36; false when they are full. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < OFFHAND_SLOT; i++) {
            if (slots[i].m_41619_()) {
                slots[i] = stack;
                return true;
            }
        }
        return false;
    }
}
