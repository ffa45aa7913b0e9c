package software.bernie.geckolib.core.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.DataTicket;

/** Stand-in for GeckoLib 4: plain, only what thecorvus calls. What a controller's state handler sees in one frame. */
public class AnimationState<T extends GeoAnimatable> {
    private final float partialTick;
    private final Map<DataTicket<?>, Object> extraData = new HashMap<>();

    /**
     * The animatable, limbSwing, limbSwingAmount and isMoving are dropped in this stub, whereas
     * GeckoLib's state keeps them for its getters.
     */
    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving) {
        this.partialTick = partialTick;
    }

    public float getPartialTick() {
        return this.partialTick;
    }

    public AnimationState<T> withController(AnimationController<T> controller) {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <D> D getData(DataTicket<D> dataTicket) {
        return (D) this.extraData.get(dataTicket);
    }

    public <D> void setData(DataTicket<D> dataTicket, D data) {
        this.extraData.put(dataTicket, data);
    }
}
