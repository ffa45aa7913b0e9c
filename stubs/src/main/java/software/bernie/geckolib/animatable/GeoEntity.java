package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

/** Stand-in for GeckoLib 4: plain, only what thecorvus calls. An animatable entity: its clock is the tick count. */
public interface GeoEntity extends software.bernie.geckolib.core.animatable.GeoAnimatable {
    @Override
    default double getTick(Object entity) {
        return ((Entity) entity).f_19797_;
    }
}
