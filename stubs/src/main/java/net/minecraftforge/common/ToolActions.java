package net.minecraftforge.common;

/** Stand-in for Forge 47: the tool actions the mod and the stand-in items use. */
public class ToolActions {
    /** Blocking with a shield. */
    public static final ToolAction SHIELD_BLOCK = ToolAction.get("shield_block");
}
