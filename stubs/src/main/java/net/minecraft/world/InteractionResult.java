package net.minecraft.world;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus and the stand-in call. */
public enum InteractionResult {
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS;

    /** consumesAction */
    public boolean m_19077_() {
        return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL;
    }

    /** sidedSuccess */
    public static InteractionResult m_19078_(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
