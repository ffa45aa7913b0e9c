package net.minecraft.world.effect;

/** Stand-in for Minecraft 1.20.1 (SRG names): the vanilla effects the mod or the stand-in use. */
public class MobEffects {
    /** JUMP */
    public static final MobEffect f_19603_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16646020);
    /** REGENERATION */
    public static final MobEffect f_19605_ = new MobEffect(MobEffectCategory.BENEFICIAL, 13458603);
    /** DAMAGE_RESISTANCE */
    public static final MobEffect f_19606_ = new MobEffect(MobEffectCategory.BENEFICIAL, 9520880);
    /** WATER_BREATHING */
    public static final MobEffect f_19608_ = new MobEffect(MobEffectCategory.BENEFICIAL, 10017472);
    /** POISON */
    public static final MobEffect f_19614_ = new MobEffect(MobEffectCategory.HARMFUL, 8889187);
    /** WITHER */
    public static final MobEffect f_19615_ = new MobEffect(MobEffectCategory.HARMFUL, 7561558);
    /** SLOW_FALLING */
    public static final MobEffect f_19591_ = new MobEffect(MobEffectCategory.BENEFICIAL, 15978425);

    private MobEffects() {}
}
