package net.minecraft.world.effect;

/** Stand-in for Minecraft 1.20.1 (SRG names): the vanilla effects the mod or the stand-in use. */
public class MobEffects {
    /** MOVEMENT_SPEED */
    public static final MobEffect f_19596_ = new MobEffect(MobEffectCategory.BENEFICIAL, 3402751);
    /** MOVEMENT_SLOWDOWN */
    public static final MobEffect f_19597_ = new MobEffect(MobEffectCategory.HARMFUL, 9154528);
    /** JUMP */
    public static final MobEffect f_19603_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16646020);
    /** REGENERATION */
    public static final MobEffect f_19605_ = new MobEffect(MobEffectCategory.BENEFICIAL, 13458603);
    /** DAMAGE_RESISTANCE */
    public static final MobEffect f_19606_ = new MobEffect(MobEffectCategory.BENEFICIAL, 9520880);
    /** FIRE_RESISTANCE */
    public static final MobEffect f_19607_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16750848);
    /** WATER_BREATHING */
    public static final MobEffect f_19608_ = new MobEffect(MobEffectCategory.BENEFICIAL, 10017472);
    /** INVISIBILITY */
    public static final MobEffect f_19609_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16185078);
    /** BLINDNESS */
    public static final MobEffect f_19610_ = new MobEffect(MobEffectCategory.HARMFUL, 2039587);
    /** POISON */
    public static final MobEffect f_19614_ = new MobEffect(MobEffectCategory.HARMFUL, 8889187);
    /** WITHER */
    public static final MobEffect f_19615_ = new MobEffect(MobEffectCategory.HARMFUL, 7561558);
    /** SLOW_FALLING */
    public static final MobEffect f_19591_ = new MobEffect(MobEffectCategory.BENEFICIAL, 15978425);

    private MobEffects() {}
}
