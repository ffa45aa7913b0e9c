package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft 1.20.1 (SRG names): a level that can be read, written and asked for entities. */
public interface LevelAccessor extends LevelReader {
    /** getRandom */
    RandomSource m_213780_();

    /** getDifficulty */
    Difficulty m_46791_();

    /** getCurrentDifficultyAt */
    DifficultyInstance m_6436_(BlockPos pos);

    /** getServer */
    @Nullable
    MinecraftServer m_7654_();

    /** setBlock */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** destroyBlock(pos, drop) */
    boolean m_46961_(BlockPos pos, boolean drop);

    /** addFreshEntity */
    boolean m_7967_(Entity entity);

    /** playSound(except, pos, sound, source, volume, pitch) */
    void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    /** levelEvent */
    void m_46796_(int type, BlockPos pos, int data);

    /** players */
    List<? extends Player> m_6907_();

    /** getEntitiesOfClass(class, box, filter) */
    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter);

    /** getEntitiesOfClass(class, box) */
    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }
}
