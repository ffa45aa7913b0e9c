package net.minecraftforge.fml.event;

/** Stand-in for Forge 47: marks the events fired on a mod's own (MOD) bus. */
public interface IModBusEvent {
}
