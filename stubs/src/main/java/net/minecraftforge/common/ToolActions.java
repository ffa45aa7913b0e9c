package net.minecraftforge.common;

import java.util.Set;

/** Stand-in for Forge 47: the tool actions the mod and the stand-in items use. */
public class ToolActions {
    /** Blocking with a shield. */
    public static final ToolAction SHIELD_BLOCK = ToolAction.get("shield_block");

    /** What a vanilla shield can do. */
    public static final Set<ToolAction> DEFAULT_SHIELD_ACTIONS = Set.of(SHIELD_BLOCK);
}
