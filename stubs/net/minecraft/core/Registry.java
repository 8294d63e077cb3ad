/* Stand-in for Minecraft's Registry, not the real class: wraps values as holders. */
package net.minecraft.core;

public class Registry<T> {
    public Holder<T> m_263177_(T value) {
        return new Holder.Reference<>(value);
    }
}
