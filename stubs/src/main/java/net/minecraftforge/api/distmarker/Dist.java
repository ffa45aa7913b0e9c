package net.minecraftforge.api.distmarker;

/** Stand-in for Forge 47: the physical side (client or dedicated server). */
public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
