package software.bernie.geckolib.core.object;

/** Stand-in for GeckoLib 4: plain, only what thecorvus calls. */
public enum PlayState {
    STOP;
}
