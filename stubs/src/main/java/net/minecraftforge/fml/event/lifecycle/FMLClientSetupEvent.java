package net.minecraftforge.fml.event.lifecycle;

/** Stand-in for Forge 47: fired on each mod bus after common setup, on the client only. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
