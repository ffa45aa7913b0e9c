package software.bernie.geckolib.model.data;

/** Stand-in for GeckoLib 4: plain, only what thecorvus calls. Head angles (degrees) of the entity being rendered. */
public record EntityModelData(boolean isSitting, boolean isChild, float netHeadYaw, float headPitch) {
}
