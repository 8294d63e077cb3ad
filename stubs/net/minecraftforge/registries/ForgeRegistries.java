/* Stand-in for Forge's ForgeRegistries, not the real class: the registries the mod uses, with the vanilla blocks the host knows. */
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class ForgeRegistries {
    public static final ForgeRegistry<Block> BLOCKS = new ForgeRegistry<>();
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>();
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();
    public static final ForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>();

    static {
        // Only these three vanilla blocks are present, while Forge's BLOCKS registry holds every
        // vanilla block.
        BLOCKS.register(new ResourceLocation("minecraft", "air"), Blocks.f_50016_);
        BLOCKS.register(new ResourceLocation("minecraft", "end_stone_bricks"), Blocks.f_50443_);
        BLOCKS.register(new ResourceLocation("minecraft", "stone"), Blocks.STONE);
    }

    private ForgeRegistries() {}
}
