package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): a block kind. Its states are made from the properties the
 * subclass adds in {@code m_7926_}, one instance per combination. Shapes, fluid and use are plain
 * overridable methods (see CONTRACT.md, internal members); the block declares its own tags.
 */
public class Block extends BlockBehaviour {
    private final StateDefinition<Block, BlockState> stateDefinition;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private BlockState defaultBlockState;
    private ResourceLocation id = new ResourceLocation("minecraft", "unregistered");

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.stateDefinition = builder.build(this::firstState);
        this.defaultBlockState = firstState();
    }

    private BlockState firstState() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : stateDefinition.m_61092_()) values.put(property, property.m_6908_().iterator().next());
        return stateWith(values);
    }

    /** createBlockStateDefinition: subclasses add their properties. */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /** registerDefaultState */
    protected final void m_49959_(BlockState state) {
        this.defaultBlockState = state;
    }

    /** defaultBlockState */
    public final BlockState m_49966_() {
        return defaultBlockState;
    }

    /** getStateDefinition */
    public StateDefinition<Block, BlockState> m_49965_() {
        return stateDefinition;
    }

    /** The one state of this block with these property values (internal). */
    public BlockState stateWith(Map<Property<?>, Comparable<?>> values) {
        if (!values.keySet().equals(new HashSet<>(stateDefinition.m_61092_()))) {
            throw new IllegalArgumentException("Properties " + values.keySet() + " do not match " + this);
        }
        Map<Property<?>, Comparable<?>> key = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        return states.computeIfAbsent(key, k -> new BlockState(this, k));
    }

    /** getFriction */
    public float m_49958_() {
        return f_60439_.friction;
    }

    /** box: a shape from sixteenths of a block */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0D, y1 / 16.0D, z1 / 16.0D, x2 / 16.0D, y2 / 16.0D, z2 / 16.0D);
    }

    /** Outline shape of a state in block-local coordinates (real getShape m_5940_; internal). */
    public VoxelShape shapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        return f_60439_.isAir ? Shapes.m_83040_() : Shapes.m_83144_();
    }

    /** Collision shape of a state in block-local coordinates (real getCollisionShape m_5939_; internal). */
    public VoxelShape collisionShapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        return f_60439_.hasCollision ? shapeOf(state, level, pos) : Shapes.m_83040_();
    }

    /** Fluid held by a state (real getFluidState m_5888_; internal): water when waterlogged. */
    public FluidState fluidStateOf(BlockState state) {
        if (state.m_61138_(BlockStateProperties.WATERLOGGED) && state.m_61143_(BlockStateProperties.WATERLOGGED)) {
            return Fluids.f_76193_.m_76068_(false);
        }
        return Fluids.f_76191_.m_76145_();
    }

    /** Its state once the neighbour on that side became another (real updateShape m_7417_; internal): kept by default. */
    public BlockState updateShape(BlockState state, Direction side, BlockState neighbour) {
        return state;
    }

    /** use: right-click on the block; nothing by default. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     @Nullable BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public boolean isAirBlock() {
        return f_60439_.isAir;
    }

    public boolean canOcclude() {
        return f_60439_.canOcclude;
    }

    public int lightEmission(BlockState state) {
        return f_60439_.lightEmission.applyAsInt(state);
    }

    /** Registry name (internal; set by Blocks). */
    public ResourceLocation registryName() {
        return id;
    }

    /** Sets the registry name and the tags this block belongs to (internal; used by Blocks). */
    public Block register(ResourceLocation id, Set<TagKey<Block>> tags) {
        this.id = id;
        this.tags.addAll(tags);
        return this;
    }

    /** The tags this block belongs to (internal). */
    public Set<TagKey<Block>> tags() {
        return Collections.unmodifiableSet(tags);
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
