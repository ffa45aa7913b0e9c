package net.minecraft.world.level.pathfinder;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.PathNavigationRegion;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Turns blocks into path nodes for one search. */
public abstract class NodeEvaluator {
    /** level (the search region) */
    protected PathNavigationRegion f_77312_;
    /** mob */
    protected Mob f_77313_;
    /** nodes of this search, by position hash */
    protected final Int2ObjectMap<Node> f_77314_ = new Int2ObjectOpenHashMap<>();
    /** entityWidth */
    protected int f_77315_;
    /** entityHeight */
    protected int f_77316_;
    /** entityDepth */
    protected int f_77317_;
    /** canPassDoors */
    protected boolean f_77318_;
    /** canOpenDoors */
    protected boolean f_77319_;
    /** canFloat */
    protected boolean f_77320_;
    /** canWalkOverFences */
    protected boolean f_255671_;

    /** prepare */
    public void m_6028_(PathNavigationRegion level, Mob mob) {
        this.f_77312_ = level;
        this.f_77313_ = mob;
        this.f_77314_.clear();
        this.f_77315_ = (int) Math.floor(mob.m_20205_() + 1.0F);
        this.f_77316_ = (int) Math.floor(mob.m_20206_() + 1.0F);
        this.f_77317_ = (int) Math.floor(mob.m_20205_() + 1.0F);
    }

    /** done */
    public void m_6802_() {
        this.f_77312_ = null;
        this.f_77313_ = null;
    }

    protected Node getNode(BlockPos pos) {
        return m_5676_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** getNode(x, y, z): the one node of this search at that block */
    protected Node m_5676_(int x, int y, int z) {
        return f_77314_.computeIfAbsent(Node.createHash(x, y, z), key -> new Node(x, y, z));
    }

    /** getStart */
    public abstract Node m_7171_();

    /** getGoal */
    public abstract Target m_7568_(double x, double y, double z);

    /** getTargetFromNode */
    protected Target m_230615_(Node node) {
        return new Target(node);
    }

    /** getNeighbors: fills the array, returns the count */
    public abstract int m_6065_(Node[] neighbors, Node current);

    /** getBlockPathType of one block */
    public abstract BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z);

    /** setCanPassDoors */
    public void m_77351_(boolean value) {
        this.f_77318_ = value;
    }

    /** setCanFloat */
    public void m_77358_(boolean value) {
        this.f_77320_ = value;
    }

    public boolean canPassDoors() {
        return f_77318_;
    }

    public boolean canOpenDoors() {
        return f_77319_;
    }

    public boolean canFloat() {
        return f_77320_;
    }

    public boolean canWalkOverFences() {
        return f_255671_;
    }
}
