/* Stand-in for Minecraft's Items, not the real class: the vanilla items the mod uses. */
package net.minecraft.world.item;

public final class Items {
    public static final Item f_42574_ = new Item(new Item.Properties().m_41487_(1));
    public static final Item f_42329_ = new Item(new Item.Properties());

    private Items() {}
}
