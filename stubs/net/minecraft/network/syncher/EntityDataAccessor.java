/* Stand-in for Minecraft's EntityDataAccessor, not the real class: the id of one synced entity value. */
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    final int id;

    EntityDataAccessor(int id) { this.id = id; }
}
