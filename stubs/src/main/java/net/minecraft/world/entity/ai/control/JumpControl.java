package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. Asks the mob to jump on its next tick. */
public class JumpControl {
    /** mob */
    private final Mob f_24897_;
    /** jump */
    protected boolean f_24898_;

    public JumpControl(Mob mob) {
        this.f_24897_ = mob;
    }

    /** jump */
    public void m_24901_() {
        this.f_24898_ = true;
    }

    /** tick */
    public void m_8124_() {
        this.f_24897_.m_6862_(this.f_24898_);
        this.f_24898_ = false;
    }
}
