package software.bernie.geckolib.core.animation;

import com.google.gson.JsonElement;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.keyframe.BoneAnimation;

/**
 * Stand-in for GeckoLib 4: plain, only what thecorvus calls. A clip read from an .animation.json file:
 * length in seconds, the file's loop type and one keyframe track set per bone.
 */
public record Animation(String name, double length, LoopType loopType, BoneAnimation[] boneAnimations) {

    /** What happens when a clip reaches its end. */
    @FunctionalInterface
    public interface LoopType {
        /** Use the loop type the clip itself declares in its file. */
        LoopType DEFAULT = (animatable, controller, current) -> current.loopType().shouldPlayAgain(animatable, controller, current);
        LoopType PLAY_ONCE = (animatable, controller, current) -> false;
        /** Stays on the last frame: the controller keeps it there. */
        LoopType HOLD_ON_LAST_FRAME = (animatable, controller, current) -> true;
        LoopType LOOP = (animatable, controller, current) -> true;

        boolean shouldPlayAgain(GeoAnimatable animatable, AnimationController<? extends GeoAnimatable> controller, Animation currentAnimation);

        /** The "loop" field of a clip: true, false or "hold_on_last_frame". */
        static LoopType fromJson(JsonElement json) {
            if (json == null || !json.isJsonPrimitive()) return PLAY_ONCE;
            if (json.getAsJsonPrimitive().isBoolean()) return json.getAsBoolean() ? LOOP : PLAY_ONCE;
            String name = json.getAsString();
            return name.equals("hold_on_last_frame") ? HOLD_ON_LAST_FRAME
                    : name.equals("true") || name.equals("loop") ? LOOP : PLAY_ONCE;
        }
    }
}
