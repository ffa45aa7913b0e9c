/*
 * Turns, speeds and jumps the mob toward a wanted point, or strafes it, with one operation per
 * tick; the game's hasWanted and getSpeedModifier methods are absent here.
 */
package net.minecraft.world.entity.ai.control;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Walks the mob toward a wanted point. */
public class MoveControl {
    public static final float MIN_SPEED_SQR = 2.5000003E-7F;
    protected static final int MAX_TURN = 90;
    /** mob */
    protected final Mob f_24974_;
    /** wantedX */
    protected double f_24975_;
    /** wantedY */
    protected double f_24976_;
    /** wantedZ */
    protected double f_24977_;
    /** speedModifier */
    protected double f_24978_;
    /** strafeForwards */
    protected float f_24979_;
    /** strafeRight */
    protected float f_24980_;
    /** operation */
    protected Operation f_24981_ = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    /** setWantedPosition */
    public void m_6849_(double x, double y, double z, double speedModifier) {
        this.f_24975_ = x;
        this.f_24976_ = y;
        this.f_24977_ = z;
        this.f_24978_ = speedModifier;
        if (this.f_24981_ != Operation.JUMPING) {
            this.f_24981_ = Operation.MOVE_TO;
        }
    }

    /** strafe */
    public void m_24988_(float forwards, float right) {
        this.f_24981_ = Operation.STRAFE;
        this.f_24979_ = forwards;
        this.f_24980_ = right;
        this.f_24978_ = 0.25D;
    }

    /** tick: turn toward the wanted point (at most 90 degrees), set speed, jump onto a step in the way */
    public void m_8126_() {
        Mob mob = this.f_24974_;
        if (this.f_24981_ == Operation.STRAFE) {
            float speed = (float) (this.f_24978_ * mob.m_21133_(Attributes.f_22279_));
            float forwards = this.f_24979_;
            float right = this.f_24980_;
            float length = (float) Math.sqrt(forwards * forwards + right * right);
            if (length < 1.0F) {
                length = 1.0F;
            }
            length = speed / length;
            forwards *= length;
            right *= length;
            float sin = Mth.m_14031_(mob.m_146908_() * ((float) Math.PI / 180F));
            float cos = Mth.m_14089_(mob.m_146908_() * ((float) Math.PI / 180F));
            float relX = forwards * cos - right * sin;
            float relZ = right * cos + forwards * sin;
            if (!isWalkable(relX, relZ)) {
                this.f_24979_ = 1.0F;
                this.f_24980_ = 0.0F;
            }
            mob.m_7910_(speed);
            mob.m_21564_(this.f_24979_);
            mob.m_21570_(this.f_24980_);
            this.f_24981_ = Operation.WAIT;
        } else if (this.f_24981_ == Operation.MOVE_TO) {
            this.f_24981_ = Operation.WAIT;
            double dx = this.f_24975_ - mob.m_20185_();
            double dz = this.f_24977_ - mob.m_20189_();
            double dy = this.f_24976_ - mob.m_20186_();
            double distanceSqr = dx * dx + dy * dy + dz * dz;
            if (distanceSqr < (double) MIN_SPEED_SQR) {
                mob.m_21564_(0.0F);
                return;
            }
            float yaw = (float) (Math.atan2(dz, dx) * (180F / (float) Math.PI)) - 90.0F;
            mob.m_146922_(m_24991_(mob.m_146908_(), yaw, (float) MAX_TURN));
            mob.m_7910_((float) (this.f_24978_ * mob.m_21133_(Attributes.f_22279_)));
            BlockPos pos = mob.m_20183_();
            BlockState state = mob.m_9236_().m_8055_(pos);
            VoxelShape shape = state.m_60812_(mob.m_9236_(), pos);
            // The game skips this jump for blocks in the doors and fences block tags, whereas this
            // stub checks the DoorBlock and FenceBlock classes, so a tagged block of another
            // class, or a door or fence subclass left out of those tags, is handled differently
            // than in the game.
            if (dy > (double) mob.m_274421_() && dx * dx + dz * dz < (double) Math.max(1.0F, mob.m_20205_())
                    || !shape.m_83281_() && mob.m_20186_() < shape.m_83297_(Direction.Axis.Y) + (double) pos.m_123342_()
                    && !(state.m_60734_() instanceof DoorBlock) && !(state.m_60734_() instanceof FenceBlock)) {
                mob.m_21569_().m_24901_();
                this.f_24981_ = Operation.JUMPING;
            }
        } else if (this.f_24981_ == Operation.JUMPING) {
            mob.m_7910_((float) (this.f_24978_ * mob.m_21133_(Attributes.f_22279_)));
            if (mob.m_20096_()) {
                this.f_24981_ = Operation.WAIT;
            }
        } else {
            mob.m_21564_(0.0F);
        }
    }

    private boolean isWalkable(float relX, float relZ) {
        PathNavigation navigation = this.f_24974_.m_21573_();
        if (navigation != null) {
            NodeEvaluator evaluator = navigation.m_26576_();
            if (evaluator != null && evaluator.m_8086_(this.f_24974_.m_9236_(),
                    (int) Math.floor(this.f_24974_.m_20185_() + (double) relX), this.f_24974_.m_20183_().m_123342_(),
                    (int) Math.floor(this.f_24974_.m_20189_() + (double) relZ)) != BlockPathTypes.WALKABLE) {
                return false;
            }
        }
        return true;
    }

    /** rotlerp: from turned toward to by at most maxTurn degrees */
    protected float m_24991_(float from, float to, float maxTurn) {
        float difference = Mth.m_14177_(to - from);
        if (difference > maxTurn) {
            difference = maxTurn;
        }
        if (difference < -maxTurn) {
            difference = -maxTurn;
        }
        float result = from + difference;
        if (result < 0.0F) {
            result += 360.0F;
        } else if (result > 360.0F) {
            result -= 360.0F;
        }
        return result;
    }

    /** getWantedX */
    public double m_25000_() {
        return f_24975_;
    }

    /** getWantedY */
    public double m_25001_() {
        return f_24976_;
    }

    /** getWantedZ */
    public double m_25002_() {
        return f_24977_;
    }

    public enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }
}
