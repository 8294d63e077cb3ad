/* Stand-in for Minecraft's HitResult, not the real class: what a ray met. */
package net.minecraft.world.phys;

public class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    private final Type type;

    public HitResult(Type type) { this.type = type; }

    public Type m_6662_() { return type; }
}
