package net.minecraftforge.fml;

/** Stand-in for Forge 47: the logical side an event or tick runs on. */
public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
