package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/** Stand-in for Forge 47: the physical side the game runs as (set by ModLoader.load). */
public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
    public static boolean production = false;
}
