/* Stand-in for Minecraft's EntityType, not the real class: an entity's id, size and factory. */
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * Has no factory here, so create throws a NullPointerException, unlike Minecraft's item type,
     * which builds an item entity.
     */
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(null, "minecraft:item", 0.25f, 0.25f, 0.2125f);
    public static final EntityType<Player> PLAYER = new EntityType<>(null, "minecraft:player", 0.6f, 1.8f, 1.62f);

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    final String id;
    final float width, height, eyeHeight;

    private EntityType(EntityFactory<T> factory, String id, float width, float height, float eyeHeight) {
        this.factory = factory;
        this.id = id;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    /** A blank entity of this type, as the host makes one before loading it from a save. */
    public T create(Level level) {
        return factory.create(this, level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6f, height = 1.8f;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /**
         * The category is ignored here; Minecraft's builder keeps it.
         */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, id, width, height, height * 0.85f);
        }
    }
}
