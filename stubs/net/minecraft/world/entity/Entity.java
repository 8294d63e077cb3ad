/*
 * Stand-in for Minecraft's Entity, not the real class: position, box, synced data, removal and
 * save/load. The constructor creates the synced data and then asks the subclass to define it.
 */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_WITH_PLAYER }

    private static int nextId;

    protected final SynchedEntityData f_19804_ = new SynchedEntityData();
    public boolean f_19811_;
    public double f_19854_, f_19855_, f_19856_;
    public boolean f_19864_;
    /** Yaw and pitch in degrees; they set the view vector. */
    public float yRot, xRot;

    private final EntityType<?> type;
    private final Level level;
    private final int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private boolean sprinting;
    private RemovalReason removalReason;
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_8097_();
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);
    public abstract Packet<ClientGamePacketListener> m_5654_();

    public void m_8119_() {}

    /** Forge calls this once the entity has joined a level. */
    public void onAddedToWorld() {}

    /** Forge calls this once the entity has left a level. */
    public void onRemovedFromWorld() {}

    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level.m_7654_(); }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public String m_6302_() { return uuid.toString(); }
    /**
     * Gives the type id as literal text here; Minecraft gives a custom name or the type's
     * translated description.
     */
    public Component m_7755_() { return Component.m_237113_(type.id); }
    public Team m_5647_() { return level.m_6188_().getPlayersTeam(m_6302_()); }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.containing(x, y, z); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146907_() { return (int) Math.floor(z); }
    public Vec3 m_146892_() { return new Vec3(x, y + type.eyeHeight, z); }

    /**
     * partialTick is ignored here, while Minecraft interpolates the rotation between ticks unless
     * it is 1.
     */
    public Vec3 m_20252_(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public AABB m_20191_() {
        double half = type.width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height, z + half);
    }

    public AABB m_6921_() { return m_20191_(); }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20334_(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }

    public double m_20238_(Vec3 pos) { return m_20182_().m_82557_(pos); }
    public double m_20280_(Entity other) { return m_20238_(other.m_20182_()); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public boolean m_5829_() { return false; }
    public boolean m_5833_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public float m_6143_() { return 0.0f; }
    public boolean m_20147_() { return false; }
    /**
     * Always false here; Minecraft answers true for a removed entity, and for an invulnerable one
     * unless the source bypasses invulnerability or is a creative player.
     */
    public boolean m_6673_(DamageSource source) { return false; }
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason m_146911_() { return removalReason; }
    public boolean m_6084_() { return !m_213877_(); }
    public void m_146870_() { remove(RemovalReason.DISCARDED); }
    public void m_6074_() { remove(RemovalReason.KILLED); }

    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.entityRemoved(this);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /**
     * Pos is saved here as a compound of x, y and z, whereas Minecraft saves a list of three
     * doubles, plus motion, rotation and more.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        CompoundTag pos = new CompoundTag();
        pos.m_128347_("x", x);
        pos.m_128347_("y", y);
        pos.m_128347_("z", z);
        tag.m_128365_("Pos", pos);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData);
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("Pos")) {
            CompoundTag pos = tag.getCompound("Pos");
            m_6034_(pos.m_128459_("x"), pos.m_128459_("y"), pos.m_128459_("z"));
        }
        if (tag.m_128441_("ForgeData")) persistentData = tag.getCompound("ForgeData");
        m_7378_(tag);
    }
}
