package net.minecraft.world.entity.monster;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 1.20.1 (SRG names): plain, only what thecorvus calls. A hostile mob. */
public abstract class Monster extends PathfinderMob implements Enemy {
    protected Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /** createMonsterAttributes: mob attributes plus attack damage. */
    public static AttributeSupplier.Builder m_33035_() {
        return Mob.m_21552_().m_22266_(Attributes.f_22281_);
    }

    @Override
    public SoundSource m_5720_() {
        return SoundSource.HOSTILE;
    }

    /** shouldDespawnInPeaceful */
    @Override
    protected boolean m_8028_() {
        return true;
    }
}
