package net.minecraft.world.level.pathfinder;

import java.util.EnumSet;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Ground walking: four straight and
 * four diagonal neighbours, one step up with headroom, drops up to the mob's max fall distance, block path types.
 */
public class WalkNodeEvaluator extends NodeEvaluator {
    private static final double DEFAULT_MOB_JUMP_HEIGHT = 1.125D;
    private final Long2ObjectMap<BlockPathTypes> pathTypesByPosCache = new Long2ObjectOpenHashMap<>();
    private float oldWaterCost;

    @Override
    public void m_6028_(PathNavigationRegion level, Mob mob) {
        super.m_6028_(level, mob);
        this.oldWaterCost = mob.m_21439_(BlockPathTypes.WATER);
    }

    @Override
    public void m_6802_() {
        this.f_77313_.m_21441_(BlockPathTypes.WATER, oldWaterCost);
        this.pathTypesByPosCache.clear();
        super.m_6802_();
    }

    @Override
    public Node m_7171_() {
        Mob mob = this.f_77313_;
        int y = mob.m_20183_().m_123342_();
        // The game first checks whether the mob can stand on the fluid at its feet and, if so,
        // climbs above it; this stub has no such branch.
        if (canFloat() && mob.m_20069_()) {
            while (f_77312_.m_6425_(BlockPos.m_274561_(mob.m_20185_(), y, mob.m_20189_())).m_205070_(FluidTags.f_13131_)) {
                ++y;
            }
            --y;
        } else if (mob.m_20096_()) {
            y = (int) Math.floor(mob.m_20186_() + 0.5D);
        } else {
            BlockPos pos = mob.m_20183_();
            int min = mob.m_9236_().m_141937_();
            while (!f_77312_.m_8055_(pos).m_60838_(f_77312_, pos) && pos.m_123342_() > min) {
                pos = pos.m_7495_();
            }
            y = pos.m_7494_().m_123342_();
        }
        BlockPos blockPos = mob.m_20183_();
        if (!canStartAt(new BlockPos(blockPos.m_123341_(), y, blockPos.m_123343_()))) {
            AABB box = mob.m_20191_();
            double[][] corners = {{box.f_82288_, box.f_82290_}, {box.f_82288_, box.f_82293_},
                    {box.f_82291_, box.f_82290_}, {box.f_82291_, box.f_82293_}};
            for (double[] corner : corners) {
                BlockPos pos = BlockPos.m_274561_(corner[0], y, corner[1]);
                if (canStartAt(pos)) {
                    return getStartNode(pos);
                }
            }
        }
        return getStartNode(new BlockPos(blockPos.m_123341_(), y, blockPos.m_123343_()));
    }

    protected Node getStartNode(BlockPos pos) {
        Node node = getNode(pos);
        node.f_77282_ = getCachedBlockType(f_77313_, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        node.f_77281_ = f_77313_.m_21439_(node.f_77282_);
        return node;
    }

    protected boolean canStartAt(BlockPos pos) {
        BlockPathTypes type = getCachedBlockType(f_77313_, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        return type != BlockPathTypes.OPEN && f_77313_.m_21439_(type) >= 0.0F;
    }

    @Override
    public Target m_7568_(double x, double y, double z) {
        return m_230615_(m_5676_((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)));
    }

    @Override
    public int m_6065_(Node[] neighbors, Node node) {
        int count = 0;
        int stepHeight = 0;
        BlockPathTypes above = getCachedBlockType(f_77313_, node.f_77271_, node.f_77272_ + 1, node.f_77273_);
        BlockPathTypes here = getCachedBlockType(f_77313_, node.f_77271_, node.f_77272_, node.f_77273_);
        if (f_77313_.m_21439_(above) >= 0.0F && here != BlockPathTypes.STICKY_HONEY) {
            stepHeight = (int) Math.floor(Math.max(1.0F, f_77313_.m_274421_()));
        }
        double floor = getFloorLevel(new BlockPos(node.f_77271_, node.f_77272_, node.f_77273_));
        Node south = findAcceptedNode(node.f_77271_, node.f_77272_, node.f_77273_ + 1, stepHeight, floor, Direction.SOUTH, here);
        if (isNeighborValid(south, node)) {
            neighbors[count++] = south;
        }
        Node west = findAcceptedNode(node.f_77271_ - 1, node.f_77272_, node.f_77273_, stepHeight, floor, Direction.WEST, here);
        if (isNeighborValid(west, node)) {
            neighbors[count++] = west;
        }
        Node east = findAcceptedNode(node.f_77271_ + 1, node.f_77272_, node.f_77273_, stepHeight, floor, Direction.EAST, here);
        if (isNeighborValid(east, node)) {
            neighbors[count++] = east;
        }
        Node north = findAcceptedNode(node.f_77271_, node.f_77272_, node.f_77273_ - 1, stepHeight, floor, Direction.NORTH, here);
        if (isNeighborValid(north, node)) {
            neighbors[count++] = north;
        }
        Node northWest = findAcceptedNode(node.f_77271_ - 1, node.f_77272_, node.f_77273_ - 1, stepHeight, floor, Direction.NORTH, here);
        if (isDiagonalValid(node, west, north, northWest)) {
            neighbors[count++] = northWest;
        }
        Node northEast = findAcceptedNode(node.f_77271_ + 1, node.f_77272_, node.f_77273_ - 1, stepHeight, floor, Direction.NORTH, here);
        if (isDiagonalValid(node, east, north, northEast)) {
            neighbors[count++] = northEast;
        }
        Node southWest = findAcceptedNode(node.f_77271_ - 1, node.f_77272_, node.f_77273_ + 1, stepHeight, floor, Direction.SOUTH, here);
        if (isDiagonalValid(node, west, south, southWest)) {
            neighbors[count++] = southWest;
        }
        Node southEast = findAcceptedNode(node.f_77271_ + 1, node.f_77272_, node.f_77273_ + 1, stepHeight, floor, Direction.SOUTH, here);
        if (isDiagonalValid(node, east, south, southEast)) {
            neighbors[count++] = southEast;
        }
        return count;
    }

    protected boolean isNeighborValid(Node neighbor, Node current) {
        return neighbor != null && !neighbor.f_77279_ && (neighbor.f_77281_ >= 0.0F || current.f_77281_ < 0.0F);
    }

    protected boolean isDiagonalValid(Node current, Node side, Node other, Node diagonal) {
        if (diagonal == null || other == null || side == null || diagonal.f_77279_) {
            return false;
        }
        if (other.f_77272_ > current.f_77272_ || side.f_77272_ > current.f_77272_) {
            return false;
        }
        if (side.f_77282_ == BlockPathTypes.WALKABLE_DOOR || other.f_77282_ == BlockPathTypes.WALKABLE_DOOR
                || diagonal.f_77282_ == BlockPathTypes.WALKABLE_DOOR) {
            return false;
        }
        boolean thinFences = other.f_77282_ == BlockPathTypes.FENCE && side.f_77282_ == BlockPathTypes.FENCE
                && f_77313_.m_20205_() < 0.5D;
        return diagonal.f_77281_ >= 0.0F
                && (other.f_77272_ < current.f_77272_ || other.f_77281_ >= 0.0F || thinFences)
                && (side.f_77272_ < current.f_77272_ || side.f_77281_ >= 0.0F || thinFences);
    }

    private static boolean doesBlockHavePartialCollision(BlockPathTypes type) {
        return type == BlockPathTypes.FENCE || type == BlockPathTypes.DOOR_WOOD_CLOSED || type == BlockPathTypes.DOOR_IRON_CLOSED;
    }

    private boolean canReachWithoutCollision(Node node) {
        AABB box = f_77313_.m_20191_();
        double sizeX = box.f_82291_ - box.f_82288_;
        double sizeY = box.f_82292_ - box.f_82289_;
        double sizeZ = box.f_82293_ - box.f_82290_;
        double dx = node.f_77271_ - f_77313_.m_20185_() + sizeX / 2.0D;
        double dy = node.f_77272_ - f_77313_.m_20186_() + sizeY / 2.0D;
        double dz = node.f_77273_ - f_77313_.m_20189_() + sizeZ / 2.0D;
        double size = (sizeX + sizeY + sizeZ) / 3.0D;
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) / size);
        dx /= steps;
        dy /= steps;
        dz /= steps;
        for (int i = 1; i <= steps; ++i) {
            box = new AABB(box.f_82288_ + dx, box.f_82289_ + dy, box.f_82290_ + dz,
                    box.f_82291_ + dx, box.f_82292_ + dy, box.f_82293_ + dz);
            if (hasCollisions(box)) {
                return false;
            }
        }
        return true;
    }

    protected double getFloorLevel(BlockPos pos) {
        return (canFloat() || isAmphibious()) && f_77312_.m_6425_(pos).m_205070_(FluidTags.f_13131_)
                ? pos.m_123342_() + 0.5D : getFloorLevel(f_77312_, pos);
    }

    /** Top of the collision shape of the block below pos. */
    public static double getFloorLevel(BlockGetter level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        VoxelShape shape = level.m_8055_(below).m_60812_(level, below);
        return below.m_123342_() + (shape.m_83281_() ? 0.0D : shape.m_83297_(Direction.Axis.Y));
    }

    protected boolean isAmphibious() {
        return false;
    }

    protected Node findAcceptedNode(int x, int y, int z, int stepHeight, double floorLevel, Direction direction,
                                    BlockPathTypes currentType) {
        Node node = null;
        double floor = getFloorLevel(new BlockPos(x, y, z));
        if (floor - floorLevel > getMobJumpHeight()) {
            return null;
        }
        BlockPathTypes type = getCachedBlockType(f_77313_, x, y, z);
        float malus = f_77313_.m_21439_(type);
        double halfWidth = f_77313_.m_20205_() / 2.0D;
        if (malus >= 0.0F) {
            node = getNodeAndUpdateCostToMax(x, y, z, type, malus);
        }
        if (doesBlockHavePartialCollision(currentType) && node != null && node.f_77281_ >= 0.0F
                && !canReachWithoutCollision(node)) {
            node = null;
        }
        if (type == BlockPathTypes.WALKABLE || isAmphibious() && type == BlockPathTypes.WATER) {
            return node;
        }
        if ((node == null || node.f_77281_ < 0.0F) && stepHeight > 0
                && (type != BlockPathTypes.FENCE || canWalkOverFences())
                && type != BlockPathTypes.UNPASSABLE_RAIL && type != BlockPathTypes.TRAPDOOR
                && type != BlockPathTypes.POWDER_SNOW) {
            node = findAcceptedNode(x, y + 1, z, stepHeight - 1, floorLevel, direction, currentType);
            if (node != null && (node.f_77282_ == BlockPathTypes.OPEN || node.f_77282_ == BlockPathTypes.WALKABLE)
                    && f_77313_.m_20205_() < 1.0F) {
                double fromX = (x - direction.m_122429_()) + 0.5D;
                double fromZ = (z - direction.m_122431_()) + 0.5D;
                AABB box = new AABB(fromX - halfWidth,
                        getFloorLevel(f_77312_, BlockPos.m_274561_(fromX, y + 1, fromZ)) + 0.001D,
                        fromZ - halfWidth, fromX + halfWidth,
                        f_77313_.m_20206_() + getFloorLevel(f_77312_, new BlockPos(node.f_77271_, node.f_77272_, node.f_77273_)) - 0.002D,
                        fromZ + halfWidth);
                if (hasCollisions(box)) {
                    node = null;
                }
            }
        }
        if (!isAmphibious() && type == BlockPathTypes.WATER && !canFloat()) {
            if (getCachedBlockType(f_77313_, x, y - 1, z) != BlockPathTypes.WATER) {
                return node;
            }
            int min = f_77313_.m_9236_().m_141937_();
            while (y > min) {
                --y;
                type = getCachedBlockType(f_77313_, x, y, z);
                if (type != BlockPathTypes.WATER) {
                    return node;
                }
                node = getNodeAndUpdateCostToMax(x, y, z, type, f_77313_.m_21439_(type));
            }
        }
        if (type == BlockPathTypes.OPEN) {
            int fallen = 0;
            int startY = y;
            int min = f_77313_.m_9236_().m_141937_();
            while (type == BlockPathTypes.OPEN) {
                --y;
                if (y < min) {
                    return getBlockedNode(x, startY, z);
                }
                if (fallen++ >= f_77313_.m_6056_()) {
                    return getBlockedNode(x, y, z);
                }
                type = getCachedBlockType(f_77313_, x, y, z);
                malus = f_77313_.m_21439_(type);
                if (type != BlockPathTypes.OPEN && malus >= 0.0F) {
                    node = getNodeAndUpdateCostToMax(x, y, z, type, malus);
                    break;
                }
                if (malus < 0.0F) {
                    return getBlockedNode(x, y, z);
                }
            }
        }
        if (doesBlockHavePartialCollision(type) && node == null) {
            node = m_5676_(x, y, z);
            node.f_77279_ = true;
            node.f_77282_ = type;
            node.f_77281_ = type.m_77124_();
        }
        return node;
    }

    private double getMobJumpHeight() {
        return Math.max(DEFAULT_MOB_JUMP_HEIGHT, f_77313_.m_274421_());
    }

    private Node getNodeAndUpdateCostToMax(int x, int y, int z, BlockPathTypes type, float malus) {
        Node node = m_5676_(x, y, z);
        node.f_77282_ = type;
        node.f_77281_ = Math.max(node.f_77281_, malus);
        return node;
    }

    private Node getBlockedNode(int x, int y, int z) {
        Node node = m_5676_(x, y, z);
        node.f_77282_ = BlockPathTypes.BLOCKED;
        node.f_77281_ = -1.0F;
        return node;
    }

    /** True when a block collision shape in the search region overlaps the box. */
    private boolean hasCollisions(AABB box) {
        // Each block's shape counts here as the one box m_83215_ returns, with no cache. The game
        // caches the answer per box and asks the region's collision test for the mob, which checks
        // the real shapes and the world border.
        int minX = (int) Math.floor(box.f_82288_);
        int minY = (int) Math.floor(box.f_82289_);
        int minZ = (int) Math.floor(box.f_82290_);
        int maxX = (int) Math.floor(box.f_82291_);
        int maxY = (int) Math.floor(box.f_82292_);
        int maxZ = (int) Math.floor(box.f_82293_);
        for (int x = minX; x <= maxX; ++x) {
            for (int y = minY; y <= maxY; ++y) {
                for (int z = minZ; z <= maxZ; ++z) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = f_77312_.m_8055_(pos).m_60812_(f_77312_, pos);
                    if (shape.m_83281_()) {
                        continue;
                    }
                    AABB bounds = shape.m_83215_();
                    if (bounds.f_82288_ + x < box.f_82291_ && bounds.f_82291_ + x > box.f_82288_
                            && bounds.f_82289_ + y < box.f_82292_ && bounds.f_82292_ + y > box.f_82289_
                            && bounds.f_82290_ + z < box.f_82293_ && bounds.f_82293_ + z > box.f_82290_) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** getBlockPathType for the mob's whole body: the worst type of the blocks it would fill. */
    public BlockPathTypes m_7209_(BlockGetter level, int x, int y, int z, Mob mob) {
        EnumSet<BlockPathTypes> types = EnumSet.noneOf(BlockPathTypes.class);
        BlockPathTypes first = getBlockPathTypes(level, x, y, z, types, BlockPathTypes.BLOCKED, mob.m_20183_());
        if (types.contains(BlockPathTypes.FENCE)) {
            return BlockPathTypes.FENCE;
        }
        if (types.contains(BlockPathTypes.UNPASSABLE_RAIL)) {
            return BlockPathTypes.UNPASSABLE_RAIL;
        }
        BlockPathTypes worst = BlockPathTypes.BLOCKED;
        for (BlockPathTypes type : types) {
            if (mob.m_21439_(type) < 0.0F) {
                return type;
            }
            if (mob.m_21439_(type) >= mob.m_21439_(worst)) {
                worst = type;
            }
        }
        return first == BlockPathTypes.OPEN && mob.m_21439_(worst) == 0.0F && f_77315_ <= 1 ? BlockPathTypes.OPEN : worst;
    }

    public BlockPathTypes getBlockPathTypes(BlockGetter level, int x, int y, int z, EnumSet<BlockPathTypes> types,
                                            BlockPathTypes first, BlockPos mobPos) {
        for (int i = 0; i < f_77315_; ++i) {
            for (int j = 0; j < f_77316_; ++j) {
                for (int k = 0; k < f_77317_; ++k) {
                    BlockPathTypes type = evaluateBlockPathType(level, mobPos, m_8086_(level, x + i, y + j, z + k));
                    if (i == 0 && j == 0 && k == 0) {
                        first = type;
                    }
                    types.add(type);
                }
            }
        }
        return first;
    }

    protected BlockPathTypes evaluateBlockPathType(BlockGetter level, BlockPos mobPos, BlockPathTypes type) {
        boolean passDoors = canPassDoors();
        // The game also turns RAIL into UNPASSABLE_RAIL when no rail block is at or under mobPos;
        // this stub skips that, so mobPos goes unused.
        if (type == BlockPathTypes.DOOR_WOOD_CLOSED && canOpenDoors() && passDoors) {
            type = BlockPathTypes.WALKABLE_DOOR;
        }
        if (type == BlockPathTypes.DOOR_OPEN && !passDoors) {
            type = BlockPathTypes.BLOCKED;
        }
        return type;
    }

    protected BlockPathTypes getCachedBlockType(Mob mob, int x, int y, int z) {
        long key = ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) (y & 0xFFF);
        BlockPathTypes type = pathTypesByPosCache.get(key);
        if (type == null) {
            type = m_7209_(f_77312_, x, y, z, mob);
            pathTypesByPosCache.put(key, type);
        }
        return type;
    }

    /** getBlockPathType of one block (the mod overrides this) */
    @Override
    public BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z) {
        return getBlockPathTypeStatic(level, new BlockPos(x, y, z));
    }

    /** The block's own type, WALKABLE when open with a floor below, then neighbour dangers. */
    public static BlockPathTypes getBlockPathTypeStatic(BlockGetter level, BlockPos pos) {
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        BlockPathTypes type = getBlockPathTypeRaw(level, pos);
        // The game only looks below when y is above the lowest build height; this stub always
        // reads the block under pos.
        if (type == BlockPathTypes.OPEN) {
            BlockPathTypes below = getBlockPathTypeRaw(level, new BlockPos(x, y - 1, z));
            type = below != BlockPathTypes.WALKABLE && below != BlockPathTypes.OPEN && below != BlockPathTypes.WATER
                    && below != BlockPathTypes.LAVA ? BlockPathTypes.WALKABLE : BlockPathTypes.OPEN;
            if (below == BlockPathTypes.DAMAGE_FIRE) {
                type = BlockPathTypes.DAMAGE_FIRE;
            }
            if (below == BlockPathTypes.DAMAGE_OTHER) {
                type = BlockPathTypes.DAMAGE_OTHER;
            }
            if (below == BlockPathTypes.STICKY_HONEY) {
                type = BlockPathTypes.STICKY_HONEY;
            }
            if (below == BlockPathTypes.POWDER_SNOW) {
                type = BlockPathTypes.DANGER_POWDER_SNOW;
            }
            if (below == BlockPathTypes.DAMAGE_CAUTIOUS) {
                type = BlockPathTypes.DAMAGE_CAUTIOUS;
            }
        }
        if (type == BlockPathTypes.WALKABLE) {
            type = checkNeighbourBlocks(level, x, y, z, type);
        }
        return type;
    }

    /** A walkable block next to fire, damaging blocks or water becomes a danger or water border. */
    public static BlockPathTypes checkNeighbourBlocks(BlockGetter level, int x, int y, int z, BlockPathTypes type) {
        for (int dx = -1; dx <= 1; ++dx) {
            for (int dy = -1; dy <= 1; ++dy) {
                for (int dz = -1; dz <= 1; ++dz) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(x + dx, y + dy, z + dz);
                    BlockState state = level.m_8055_(pos);
                    FluidState fluid = level.m_6425_(pos);
                    if (isBurningBlock(state) || fluid.m_205070_(FluidTags.f_13132_)) {
                        return BlockPathTypes.DANGER_FIRE;
                    }
                    if (state.m_60713_(Blocks.f_50128_) || state.m_60713_(Blocks.f_50685_)) {
                        return BlockPathTypes.DANGER_OTHER;
                    }
                    if (fluid.m_205070_(FluidTags.f_13131_)) {
                        return BlockPathTypes.WATER_BORDER;
                    }
                }
            }
        }
        return type;
    }

    private static boolean isBurningBlock(BlockState state) {
        return state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_) || state.m_60713_(Blocks.f_50450_)
                || state.m_60713_(Blocks.f_50683_) || state.m_60713_(Blocks.f_50684_);
    }

    /** The type of one block by its state: air, fluids, hazards, doors, leaves, fences, solid or passable. */
    protected static BlockPathTypes getBlockPathTypeRaw(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        Block block = state.m_60734_();
        // This never returns TRAPDOOR, STICKY_HONEY, COCOA or RAIL. The game's version gives those
        // for trapdoors, lily pads and big dripleaf, honey blocks, cocoa and rails.
        if (state.m_60795_()) {
            return BlockPathTypes.OPEN;
        }
        if (state.m_60713_(Blocks.f_50128_) || state.m_60713_(Blocks.f_50685_)) {
            return BlockPathTypes.DAMAGE_OTHER;
        }
        if (state.m_60713_(Blocks.f_152499_)) {
            return BlockPathTypes.POWDER_SNOW;
        }
        if (state.m_60713_(Blocks.f_50070_)) {
            return BlockPathTypes.DAMAGE_CAUTIOUS;
        }
        FluidState fluid = level.m_6425_(pos);
        if (fluid.m_205070_(FluidTags.f_13132_)) {
            return BlockPathTypes.LAVA;
        }
        if (isBurningBlock(state)) {
            return BlockPathTypes.DAMAGE_FIRE;
        }
        if (block instanceof DoorBlock door) {
            if (state.m_61143_(DoorBlock.f_52727_)) {
                return BlockPathTypes.DOOR_OPEN;
            }
            return door.m_278614_().canOpenByHand() ? BlockPathTypes.DOOR_WOOD_CLOSED : BlockPathTypes.DOOR_IRON_CLOSED;
        }
        if (state.m_204336_(BlockTags.f_13035_)) {
            return BlockPathTypes.LEAVES;
        }
        if (block instanceof FenceBlock || block instanceof WallBlock
                || block instanceof FenceGateBlock && !state.m_61143_(FenceGateBlock.f_53341_)) {
            return BlockPathTypes.FENCE;
        }
        if (state.m_60838_(level, pos)) {
            return BlockPathTypes.BLOCKED;
        }
        return fluid.m_205070_(FluidTags.f_13131_) ? BlockPathTypes.WATER : BlockPathTypes.OPEN;
    }
}
