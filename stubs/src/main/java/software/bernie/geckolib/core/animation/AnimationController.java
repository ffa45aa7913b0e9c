package software.bernie.geckolib.core.animation;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

import org.joml.Vector3f;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.keyframe.BoneAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.core.state.BoneSnapshot;
import software.bernie.geckolib.model.GeoModel;

/**
 * Stand-in for GeckoLib 4: plain, only what thecorvus calls. Asks its state handler each frame what to play
 * and plays the clips of the chosen RawAnimation on the bones (keyframes linear; no blend-in over the
 * transition ticks: a new clip starts at its first frame).
 */
public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected final Queue<AnimationProcessor.QueuedAnimation> animationQueue = new ArrayDeque<>();
    protected RawAnimation currentRawAnimation;
    protected AnimationProcessor.QueuedAnimation currentAnimation;
    protected boolean needsAnimationReload;
    protected double tickOffset;

    /**
     * transitionTickTime is ignored in this stub, whereas GeckoLib's controller blends the bones
     * over that many ticks from the previous pose into the new animation.
     */
    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.stateHandler = animationHandler;
    }

    public String getName() {
        return this.name;
    }

    public void stop() {
        this.currentAnimation = null;
        this.animationQueue.clear();
        this.needsAnimationReload = true;
    }

    /** One frame: ask the handler, advance the clip to animTime (ticks) and write its keyframes into the bones. */
    public void process(GeoModel<T> model, AnimationState<T> state, Map<String, CoreGeoBone> bones, double animTime) {
        state.withController(this);
        if (this.stateHandler.handle(state) == PlayState.STOP) {
            stop();
            return;
        }
        if (this.needsAnimationReload && this.currentRawAnimation != null) {
            this.animationQueue.clear();
            for (RawAnimation.Stage stage : this.currentRawAnimation.getAnimationStages()) {
                Animation animation = model.getAnimation(this.animatable, stage.animationName());
                if (animation == null) continue;
                Animation.LoopType loopType = stage.loopType() == Animation.LoopType.DEFAULT ? animation.loopType() : stage.loopType();
                this.animationQueue.add(new AnimationProcessor.QueuedAnimation(animation, loopType));
            }
            this.needsAnimationReload = false;
            this.currentAnimation = this.animationQueue.poll();
            this.tickOffset = animTime;
        }
        if (this.currentAnimation == null) {
            return;
        }
        double seconds = (animTime - this.tickOffset) / 20d;
        double length = this.currentAnimation.animation().length();
        if (seconds >= length) {
            Animation.LoopType loopType = this.currentAnimation.loopType();
            if (loopType == Animation.LoopType.HOLD_ON_LAST_FRAME || length <= 0) {
                seconds = Math.max(0, length);
            } else if (loopType.shouldPlayAgain(this.animatable, this, this.currentAnimation.animation())) {
                double loops = Math.floor(seconds / length);
                this.tickOffset += loops * length * 20d;
                seconds -= loops * length;
            } else {
                this.currentAnimation = this.animationQueue.poll();
                this.tickOffset = animTime;
                seconds = 0;
                if (this.currentAnimation == null) {
                    return;
                }
            }
        }
        apply(this.currentAnimation.animation(), bones, seconds);
    }

    /** Rotation keyframes add to the bone's rest rotation; position and scale keyframes are set as they are. */
    private static void apply(Animation animation, Map<String, CoreGeoBone> bones, double seconds) {
        for (BoneAnimation track : animation.boneAnimations()) {
            CoreGeoBone bone = bones.get(track.boneName());
            if (bone == null) continue;
            BoneSnapshot rest = bone.getInitialSnapshot();
            if (track.rotationKeyFrames() != null) {
                Vector3f rotation = track.rotationKeyFrames().sample(seconds);
                bone.updateRotation(rotation.x + rest.getRotX(), rotation.y + rest.getRotY(), rotation.z + rest.getRotZ());
            }
            if (track.positionKeyFrames() != null) {
                Vector3f position = track.positionKeyFrames().sample(seconds);
                bone.updatePosition(position.x, position.y, position.z);
            }
            if (track.scaleKeyFrames() != null) {
                Vector3f scale = track.scaleKeyFrames().sample(seconds);
                bone.updateScale(scale.x, scale.y, scale.z);
            }
        }
    }

    /** Decides each frame whether the controller plays. */
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
