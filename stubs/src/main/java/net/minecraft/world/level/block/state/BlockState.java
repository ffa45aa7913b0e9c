package net.minecraft.world.level.block.state;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): one state of a block (a value per property). One instance
 * per combination, kept by the block, so states compare with ==. Shapes come from the block.
 */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    /** getBlock */
    public Block m_60734_() {
        return owner;
    }

    /** is(Block) */
    public boolean m_60713_(Block block) {
        return owner == block;
    }

    /** is(TagKey) */
    public boolean m_204336_(TagKey<Block> tag) {
        return owner.tags().contains(tag);
    }

    /** getValue */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return (T) value;
    }

    /** setValue */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Comparable<?> old = values.get(property);
        if (old == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (old.equals(value)) return this;
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return owner.stateWith(changed);
    }

    /** hasProperty */
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** cycle: the next possible value of the property */
    public <T extends Comparable<T>> BlockState m_61122_(Property<T> property) {
        T current = m_61143_(property);
        Iterator<T> it = property.m_6908_().iterator();
        T first = null;
        while (it.hasNext()) {
            T candidate = it.next();
            if (first == null) first = candidate;
            if (candidate.equals(current)) return m_61124_(property, it.hasNext() ? it.next() : first);
        }
        return this;
    }

    /** isAir */
    public boolean m_60795_() {
        return owner.isAirBlock();
    }

    /** canOcclude */
    public boolean m_60815_() {
        return owner.canOcclude();
    }

    /** getShape (outline) */
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
        return owner.shapeOf(this, level, pos);
    }

    /** getCollisionShape */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner.collisionShapeOf(this, level, pos);
    }

    /** isCollisionShapeFullBlock */
    public boolean m_60838_(BlockGetter level, BlockPos pos) {
        return fullBlock(m_60812_(level, pos));
    }

    /** isSolid: a collision box of a full block's height, or of at least about three quarters of its size */
    public boolean m_280296_() {
        // Recomputed on each call from a null getter, and without the forced solid on and off
        // settings that vanilla's Properties can give.
        VoxelShape shape = owner.collisionShapeOf(this, null, BlockPos.f_121853_);
        if (shape.m_83281_()) return false;
        AABB box = shape.m_83215_();
        double size = ((box.f_82291_ - box.f_82288_) + (box.f_82292_ - box.f_82289_) + (box.f_82293_ - box.f_82290_)) / 3.0D;
        return size >= 0.7291666666666666D || box.f_82292_ - box.f_82289_ >= 1.0D;
    }

    /** blocksMotion */
    public boolean m_280555_() {
        // Vanilla also returns false for cobwebs and bamboo saplings; this stub does not.
        return m_280296_();
    }

    /** getLightEmission */
    public int m_60791_() {
        return owner.lightEmission(this);
    }

    /** isFaceSturdy: one collision box covers the whole face on that side */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction side) {
        // Vanilla checks the block's support shape, and counts a face covered by several boxes
        // together; here one collision box must cover it.
        VoxelShape shape = m_60812_(level, pos);
        if (shape.m_83281_()) return false;
        final double e = 1.0E-7D;
        for (AABB box : shape.m_83299_()) {
            boolean touches = switch (side) {
                case DOWN -> box.f_82289_ <= e;
                case UP -> box.f_82292_ >= 1.0D - e;
                case NORTH -> box.f_82290_ <= e;
                case SOUTH -> box.f_82293_ >= 1.0D - e;
                case WEST -> box.f_82288_ <= e;
                case EAST -> box.f_82291_ >= 1.0D - e;
            };
            boolean covers = switch (side.m_122434_()) {
                case Y -> box.f_82288_ <= e && box.f_82291_ >= 1 - e && box.f_82290_ <= e && box.f_82293_ >= 1 - e;
                case X -> box.f_82289_ <= e && box.f_82292_ >= 1 - e && box.f_82290_ <= e && box.f_82293_ >= 1 - e;
                case Z -> box.f_82288_ <= e && box.f_82291_ >= 1 - e && box.f_82289_ <= e && box.f_82292_ >= 1 - e;
            };
            if (touches && covers) return true;
        }
        return false;
    }

    /** getFluidState */
    public FluidState m_60819_() {
        return owner.fluidStateOf(this);
    }

    /**
     * One box must cover the unit cube, and boxes reaching past it count; vanilla needs the union
     * to equal the cube exactly.
     */
    private static boolean fullBlock(VoxelShape shape) {
        if (shape.m_83281_()) return false;
        for (AABB box : shape.m_83299_()) {
            if (box.f_82288_ <= 0 && box.f_82289_ <= 0 && box.f_82290_ <= 0
                    && box.f_82291_ >= 1 && box.f_82292_ >= 1 && box.f_82293_ >= 1) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Vanilla prints the block as Block{name} before the properties; this prints the bare
        // name.
        if (values.isEmpty()) return owner.registryName().toString();
        return owner.registryName() + values.entrySet().stream()
                .map(e -> e.getKey().m_61708_() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
    }
}
