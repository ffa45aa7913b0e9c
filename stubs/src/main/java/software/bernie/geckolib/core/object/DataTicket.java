package software.bernie.geckolib.core.object;

/** Stand-in for GeckoLib 4: plain. A typed key for extra data carried by an AnimationState. */
public class DataTicket<D> {
    private final String id;
    private final Class<? extends D> objectType;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
        this.objectType = objectType;
    }

    public String id() {
        return this.id;
    }

    public Class<? extends D> objectType() {
        return this.objectType;
    }

    @Override
    public String toString() {
        return "DataTicket{" + this.id + "}";
    }
}
