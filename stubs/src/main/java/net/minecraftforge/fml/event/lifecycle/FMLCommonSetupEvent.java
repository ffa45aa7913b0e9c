package net.minecraftforge.fml.event.lifecycle;

/** Stand-in for Forge 47: fired on each mod bus after registration, on both sides. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
