/* Stand-in for Minecraft's EntityDataSerializers, not the real class: the value types the mod syncs. */
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>();
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>();

    private EntityDataSerializers() {}
}
