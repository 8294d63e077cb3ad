/* Stand-in for a Forge registry, not the real class: values by id, and the id of each value. */
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public void register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        byId.put(id, value);
        keys.put(value, id);
    }

    public ResourceLocation getKey(T value) { return keys.get(value); }

    public T getValue(ResourceLocation id) { return byId.get(id); }
}
