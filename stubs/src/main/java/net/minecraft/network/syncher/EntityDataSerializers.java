/*
 * These serializers only copy values, passing immutable ones through; Minecraft's also write and
 * read network buffers and are registered under numeric ids.
 */
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Pose;
import org.joml.Vector3f;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. */
public class EntityDataSerializers {
    /** BYTE */
    public static final EntityDataSerializer<Byte> f_135027_ = value -> value;
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = value -> value;
    /** LONG */
    public static final EntityDataSerializer<Long> f_244073_ = value -> value;
    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = value -> value;
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = value -> value;
    /** BLOCK_POS (BlockPos is immutable) */
    public static final EntityDataSerializer<BlockPos> f_135038_ = value -> value;
    /** OPTIONAL_BLOCK_POS */
    public static final EntityDataSerializer<Optional<BlockPos>> f_135039_ = value -> value;
    /** OPTIONAL_UUID */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = value -> value;
    /** COMPOUND_TAG */
    public static final EntityDataSerializer<CompoundTag> f_135042_ = CompoundTag::m_6426_;
    /** POSE */
    public static final EntityDataSerializer<Pose> f_135043_ = value -> value;
    /** VECTOR3 */
    public static final EntityDataSerializer<Vector3f> f_268676_ = value -> new Vector3f(value);

    private EntityDataSerializers() {}
}
