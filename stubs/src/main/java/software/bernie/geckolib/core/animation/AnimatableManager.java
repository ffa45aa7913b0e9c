package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** Stand-in for GeckoLib 4: plain, only what thecorvus calls. The controllers (by name) of one animatable instance. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> animationControllers;
    private double firstTickTime = -1;

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>(2));
        animatable.registerControllers(registrar);
        Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();
        for (AnimationController<? extends GeoAnimatable> controller : registrar.controllers())
            controllers.put(controller.getName(), (AnimationController<T>) controller);
        this.animationControllers = controllers;
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return this.animationControllers;
    }

    public void startedAt(double time) {
        this.firstTickTime = time;
    }

    public boolean isFirstTick() {
        return this.firstTickTime == -1;
    }

    /**
     * The body is empty in this stub, whereas GeckoLib's manager stores the given time as its last
     * update time.
     */
    public void updatedAt(double time) {
    }

    /** Collects the controllers an animatable registers. */
    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            this.controllers.addAll(List.of(controllers));
            return this;
        }
    }
}
