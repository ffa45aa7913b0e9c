package software.bernie.geckolib.core.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.state.BoneSnapshot;
import software.bernie.geckolib.model.GeoModel;

/**
 * Stand-in for GeckoLib 4: plain, only what thecorvus calls. Knows the bones of the active model by name;
 * each frame puts every bone back to its rest snapshot, then lets the controllers animate them.
 */
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, CoreGeoBone> bones = new LinkedHashMap<>();

    /** Registers every bone of the model (saving its rest snapshot) in place of the previous model's. */
    public void setActiveModel(BakedGeoModel model) {
        this.bones.clear();
        for (GeoBone bone : model.topLevelBones()) registerGeoBone(bone);
    }

    public void registerGeoBone(CoreGeoBone bone) {
        bone.saveInitialSnapshot();
        this.bones.put(bone.getName(), bone);
        for (CoreGeoBone child : bone.getChildBones()) registerGeoBone(child);
    }

    public CoreGeoBone getBone(String boneName) {
        return this.bones.get(boneName);
    }

    public Collection<CoreGeoBone> getRegisteredBones() {
        return this.bones.values();
    }

    public void tickAnimation(T animatable, GeoModel<T> model, AnimatableManager<T> animatableManager, double animTime, AnimationState<T> state) {
        for (CoreGeoBone bone : this.bones.values()) {
            BoneSnapshot rest = bone.getInitialSnapshot();
            bone.updateRotation(rest.getRotX(), rest.getRotY(), rest.getRotZ());
            bone.updatePosition(rest.getOffsetX(), rest.getOffsetY(), rest.getOffsetZ());
            bone.updateScale(rest.getScaleX(), rest.getScaleY(), rest.getScaleZ());
        }
        for (AnimationController<T> controller : animatableManager.getAnimationControllers().values())
            controller.process(model, state, this.bones, animTime);
    }

    /** A clip queued on a controller, with the loop type it plays under. */
    public record QueuedAnimation(Animation animation, Animation.LoopType loopType) {
    }
}
