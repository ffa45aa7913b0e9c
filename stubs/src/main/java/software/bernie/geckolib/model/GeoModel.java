package software.bernie.geckolib.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

/**
 * Stand-in for GeckoLib 4: plain, only what thecorvus calls. Names an animatable's geometry, texture and
 * clips, bakes the geometry (cached per file, shared by every model instance) and runs the animation step
 * once per rendered frame: bones back to rest, controllers, then {@link #setCustomAnimations}.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private BakedGeoModel currentModel;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.m_110458_(texture);
    }

    /** The baked geometry of the file; switching to another file re-registers the processor's bones. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = GeckoLibCache.getBakedModel(location);
        if (model != this.currentModel) {
            this.processor.setActiveModel(model);
            this.currentModel = model;
        }
        return this.currentModel;
    }

    /** A clip of this animatable's animation file by its full name, or null. */
    public Animation getAnimation(T animatable, String name) {
        return GeckoLibCache.getBakedAnimations(getAnimationResource(animatable)).get(name);
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return this.processor;
    }

    /** One animation step at the state's tick (DataTickets.TICK, else the animatable's own clock) plus partial tick. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        AnimatableManager<T> animatableManager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        Double currentTick = animationState.getData(DataTickets.TICK);
        if (currentTick == null) currentTick = animatable.getTick(animatable);
        double frameTime = currentTick + animationState.getPartialTick();
        if (animatableManager.isFirstTick()) animatableManager.startedAt(frameTime);
        animatableManager.updatedAt(frameTime);
        if (!this.processor.getRegisteredBones().isEmpty())
            this.processor.tickAnimation(animatable, this, animatableManager, frameTime, animationState);
        setCustomAnimations(animatable, instanceId, animationState);
    }

    /** Hook for code-driven bone changes, after the clips of the frame are applied. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
