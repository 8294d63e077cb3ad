/* Stand-in for Minecraft's DamageType, not the real record: only names the type of damage tags. */
package net.minecraft.world.damagesource;

public final class DamageType {
    private DamageType() {}
}
