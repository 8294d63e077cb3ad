/*
 * Stand-in for Minecraft's Level, not the real class: blocks in a map (an unset position is air),
 * the entities in a list, game time, game rules and a record of explosions. It breaks no block and
 * plays no sound.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Level {
    private static final Logger LOGGER = LoggerFactory.getLogger(Level.class);

    public enum ExplosionInteraction { NONE }

    public record Explosion(double x, double y, double z, float power) {}

    public final boolean f_46443_;
    public final List<Explosion> explosions = new ArrayList<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final RandomSource random = RandomSource.m_216327_();
    private final Scoreboard scoreboard;

    protected Level(boolean clientSide, Scoreboard scoreboard) {
        this.f_46443_ = clientSide;
        this.scoreboard = scoreboard;
    }

    public MinecraftServer m_7654_() { return null; }
    public Scoreboard m_6188_() { return scoreboard; }
    public long m_46467_() { return gameTime; }
    public GameRules m_46469_() { return gameRules; }
    public RandomSource m_213780_() { return random; }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /**
     * Always returns true, unlike Minecraft, which returns false when the position lies outside
     * the world or the state does not change.
     */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return true;
    }

    public boolean m_7967_(Entity entity) {
        entities.add(entity);
        entity.onAddedToWorld();
        return true;
    }

    /** Called by an entity that was removed: one that was in this level leaves it. */
    public void entityRemoved(Entity entity) {
        if (entities.remove(entity)) entity.onRemovedFromWorld();
    }

    /** Entities and players that are not removed; the server level adds its players. */
    protected List<Entity> everyone() {
        return new ArrayList<>(entities);
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity e : everyone()) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().intersects(box)) found.add(type.cast(e));
        }
        return found;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : m_45976_(Entity.class, box)) {
            if (e != except && filter.test(e)) found.add(e);
        }
        return found;
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public Explosion m_254849_(Entity source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(x, y, z, power);
        explosions.add(explosion);
        LOGGER.info("Explosion of power {} at {}, {}, {}", power, x, y, z);
        return explosion;
    }

    /** Walks the segment in small steps: BLOCK at the first block that is not air, else MISS. */
    public HitResult m_45547_(ClipContext context) {
        Vec3 from = context.from, to = context.to;
        // Every block that is not air counts as hit whatever its shape. Steps of 0.05 can slip
        // past a block corner that Minecraft's ray test would hit, since that test visits every
        // block the segment crosses.
        int steps = (int) Math.ceil(from.m_82554_(to) / 0.05);
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            BlockPos pos = BlockPos.containing(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t,
                    from.f_82480_ + (to.f_82480_ - from.f_82480_) * t, from.f_82481_ + (to.f_82481_ - from.f_82481_) * t);
            if (m_8055_(pos).m_60734_() != Blocks.f_50016_) return new HitResult(HitResult.Type.BLOCK);
        }
        return new HitResult(HitResult.Type.MISS);
    }
}
