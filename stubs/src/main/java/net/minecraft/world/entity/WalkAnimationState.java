package net.minecraft.world.entity;

/** Stand-in for Minecraft 1.20.1 (SRG names): a living entity's walk cycle (speed eased each tick, position summed). */
public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    /** setSpeed */
    public void m_267566_(float speed) {
        this.speed = speed;
    }

    /** update(targetSpeed, factor) */
    public void m_267568_(float targetSpeed, float factor) {
        this.speedOld = this.speed;
        this.speed += (targetSpeed - this.speed) * factor;
        this.position += this.speed;
    }

    /** speed(partialTick) */
    public float m_267711_(float partialTick) {
        return speedOld + (speed - speedOld) * partialTick;
    }

    /** position */
    public float m_267756_() {
        return position;
    }

    /** position(partialTick) */
    public float m_267590_(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
