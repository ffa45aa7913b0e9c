package software.bernie.geckolib.core.object;

/** Stand-in for GeckoLib 4: plain. A typed key for extra data carried by an AnimationState. */
public class DataTicket<D> {
    private final String id;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "DataTicket{" + this.id + "}";
    }
}
