package software.bernie.geckolib.util;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animatable.instance.InstancedAnimatableInstanceCache;

/** Stand-in for GeckoLib 4: plain, only what thecorvus calls. */
public final class GeckoLibUtil {
    private GeckoLibUtil() {}

    /** The stand-in only hosts entity animatables, so every animatable gets an instanced cache. */
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        return new InstancedAnimatableInstanceCache(animatable);
    }
}
