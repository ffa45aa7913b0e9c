/*
 * Draws the armor and held items of a body split into fragments, using part shapes built here
 * rather than the player's armor model so each fragment gets only its own slice. The entity
 * renderer calls torso for each half, head for the head and limb for each arm or leg, passing the
 * skin part whose pose the armor copies first. Every draw goes through shell, which checks the
 * slot's stack, resolves the armor texture, tints dyed armor and adds its overlay. The static
 * cutInflation lets callers size the cut face to the armor worn.
 */
package com.ralronor.thecorvus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralronor.thecorvus.entities.BodyFragmentEntity;
import com.ralronor.thecorvus.util.HeadBreakage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

/**
 * Armor on a shattered body. Each piece has its own model part with the pivot, texture origin
 * and mirroring of the body part it covers. The size-0.5 waist carries the leggings plate.
 */
final class FragmentEquipmentRenderer {

    /**
     * The torso is split into two 6-high slices of the 12-high body, each inflated by 1.0 like a
     * chestplate; the waist repeats the lower slice at 0.5 to carry the leggings layer.
     */
    private final ModelPart chestTop = torso(false, 1.0F);
    private final ModelPart chestBottom = torso(true, 1.0F);
    private final ModelPart waist = torso(true, 0.5F);
    /**
     * Arm sleeves use the chestplate texture region at (40,16) inflated by 1.0, legs use (0,16) at
     * 0.5 for the leggings layer, and boots reuse (0,16) at 1.0 with the boot cut.
     */
    private final ModelPart rightArm = limb(40, 16, 1.0F, false, false);
    private final ModelPart leftArm = limb(40, 16, 1.0F, true, false);
    private final ModelPart rightLeg = limb(0, 16, 0.5F, false, false);
    private final ModelPart leftLeg = limb(0, 16, 0.5F, true, false);
    private final ModelPart rightBoot = limb(0, 16, 1.0F, false, true);
    private final ModelPart leftBoot = limb(0, 16, 1.0F, true, true);
    /**
     * Built in the constructor because it is taken from a baked humanoid layer, which needs the
     * renderer context.
     */
    private final ModelPart helmet;

    FragmentEquipmentRenderer(EntityRendererProvider.Context context) {
        helmet = new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)).f_102808_;
    }

    /**
     * Builds one 8x6x4 cube; the lower slice reads texture row 22 and sits at y -9, the upper
     * reads row 16 at y -2, and the baked "body" child is returned from a 64x32 layer.
     */
    private static ModelPart torso(boolean lower, float grow) {
        MeshDefinition mesh = new MeshDefinition();
        mesh.m_171576_().m_171599_("body", CubeListBuilder.m_171558_().m_171514_(16, lower ? 22 : 16)
            .m_171488_(-4.0F, lower ? -9.0F : -2.0F, -2.0F, 8.0F, 6.0F, 4.0F, new CubeDeformation(grow)),
            PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 32).m_171564_().m_171324_("body");
    }

    /**
     * Returns an "upper" part with a "lower" child 6 units below it, matching the two-segment skin
     * limbs. With boot set, the upper cube keeps only its bottom 2 units (y 4 to 6) and its
     * texture origin shifts down 4, so an arm at (40,16) maps its segments to rows 16 and 22 while
     * a boot maps them to rows 20 and 22.
     */
    private static ModelPart limb(int u, int v, float grow, boolean mirror, boolean boot) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition upper = mesh.m_171576_().m_171599_("upper", CubeListBuilder.m_171558_()
            .m_171555_(mirror).m_171514_(u, boot ? v + 4 : v)
            .m_171488_(-2.0F, boot ? 4.0F : 0.0F, -2.0F, 4.0F, boot ? 2.0F : 6.0F, 4.0F,
                new CubeDeformation(grow)), PartPose.f_171404_);
        upper.m_171599_("lower", CubeListBuilder.m_171558_()
            .m_171555_(mirror).m_171514_(u, v + 6)
            .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F,
                new CubeDeformation(grow)), PartPose.m_171419_(0.0F, 6.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 64, 32).m_171564_().m_171324_("upper");
    }

    private void shell(BodyFragmentEntity body, EquipmentSlot slot, ModelPart part,
                       PoseStack poses, MultiBufferSource buffers, int light) {
        ItemStack stack = body.equipment(slot);
        // Nothing is drawn for an empty slot, a non-armor item, or armor made for another slot,
        // such as a helmet in the chest slot.
        if (!(stack.m_41720_() instanceof ArmorItem item) || item.m_40402_() != slot) return;
        String material = item.m_40401_().m_6082_();
        // A namespaced material "mod:steel" yields namespace "mod" and name "steel"; a plain
        // "iron" falls back to "minecraft", giving textures/models/armor/iron_layer_1.png for any
        // slot but legs.
        int separator = material.indexOf(':');
        String namespace = separator < 0 ? "minecraft" : material.substring(0, separator);
        String name = separator < 0 ? material : material.substring(separator + 1);
        int layer = slot == EquipmentSlot.LEGS ? 2 : 1;
        // The Forge texture hook needs a player, so it runs only when the owner UUID resolves to a
        // player in the current level; otherwise the path built from the material is used as is.
        Player owner = body.getOwnerUuid() == null ? null : body.m_9236_().m_46003_(body.getOwnerUuid());
        ResourceLocation texture = new ResourceLocation(namespace, "textures/models/armor/" + name + "_layer_" + layer + ".png");
        if (owner != null) texture = new ResourceLocation(ForgeHooksClient.getArmorTexture(owner, stack, texture.toString(), slot, null));
        // Non-dyeable armor uses white, which unpacks to 1.0 in every channel and leaves the
        // texture untinted; a colour of 0x804020 gives about 0.50, 0.25 and 0.13.
        int color = stack.m_41720_() instanceof DyeableLeatherItem dyed ? dyed.m_41121_(stack) : 0xFFFFFF;
        VertexConsumer vertices = ItemRenderer.m_115184_(buffers, RenderType.m_110431_(texture),
            false, stack.m_41790_());
        part.m_104306_(poses, vertices, light, OverlayTexture.f_118083_, (color >> 16 & 0xFF) / 255.0F,
            (color >> 8 & 0xFF) / 255.0F, (color & 0xFF) / 255.0F, 1.0F);
        // Dyeable armor gets a second, untinted pass with the _overlay texture of the same layer,
        // drawn over the tinted base.
        if (stack.m_41720_() instanceof DyeableLeatherItem) {
            ResourceLocation overlay = new ResourceLocation(namespace, "textures/models/armor/" + name + "_layer_" + layer + "_overlay.png");
            part.m_104301_(poses, buffers.m_6299_(RenderType.m_110431_(overlay)), light, OverlayTexture.f_118083_);
        }
    }

    /**
     * Uses the same slot test as shell, so the cut size agrees with whether armor is actually
     * drawn.
     */
    private static boolean armorIn(BodyFragmentEntity body, EquipmentSlot slot) {
        ItemStack stack = body.equipment(slot);
        return stack.m_41720_() instanceof ArmorItem item && item.m_40402_() == slot;
    }

    /**
     * Chest armor gives 1.0 on either half; otherwise the lower half (1) with leggings gives 0.5
     * to match the waist, and every other case gives 0.25, e.g. the upper half with only leggings.
     */
    static float cutInflation(int half, boolean chest, boolean leggings) {
        return chest ? 1.0F : half == 1 && leggings ? 0.5F : 0.25F;
    }

    /** How far the cut plane is pushed outward, matched to the armor the body wears. */
    float cutInflation(int half, BodyFragmentEntity body) {
        return cutInflation(half, armorIn(body, EquipmentSlot.CHEST), armorIn(body, EquipmentSlot.LEGS));
    }

    /**
     * Half 1 draws the leggings waist before the chest's lower slice; half 0 draws only the upper
     * chest slice.
     */
    void torso(int half, BodyFragmentEntity body, PoseStack poses, MultiBufferSource buffers, int light) {
        if (half == 1) shell(body, EquipmentSlot.LEGS, waist, poses, buffers, light);
        shell(body, EquipmentSlot.CHEST, half == 0 ? chestTop : chestBottom, poses, buffers, light);
    }

    /**
     * The helmet first copies the skin head's pose, and the squash is applied inside its own
     * pushed pose so it does not affect later draws.
     */
    void head(BodyFragmentEntity body, ModelPart skin, float tick,
              PoseStack poses, MultiBufferSource buffers, int light) {
        helmet.m_104315_(skin);
        poses.m_85836_();
        if (body.headDamage() > 0) {
            // Squash the helmet along with the broken head, around the same pivot.
            poses.m_85837_(0.0, -0.125, 0.0);
            poses.m_85841_(1.0F, HeadBreakage.heightScale(tick), 1.0F);
            poses.m_85837_(0.0, 0.125, 0.0);
        }
        shell(body, EquipmentSlot.HEAD, helmet, poses, buffers, light);
        poses.m_85849_();
    }

    /**
     * Side 0 picks the right-hand parts and any other value the left. A leg draws leggings then
     * boots; an arm draws the chestplate sleeve then the item held in that hand.
     */
    void limb(BodyFragmentEntity body, ModelPart skin, boolean leg, int side,
              PoseStack poses, MultiBufferSource buffers, int light) {
        ModelPart armor = leg ? (side == 0 ? rightLeg : leftLeg) : (side == 0 ? rightArm : leftArm);
        copyPose(skin, armor);
        shell(body, leg ? EquipmentSlot.LEGS : EquipmentSlot.CHEST, armor, poses, buffers, light);
        if (leg) {
            ModelPart boot = side == 0 ? rightBoot : leftBoot;
            copyPose(skin, boot);
            shell(body, EquipmentSlot.FEET, boot, poses, buffers, light);
        } else {
            held(body, skin, side, poses, buffers, light);
        }
    }

    /**
     * Both parts must have a "lower" child, so the armor follows the skin's bend at the joint as
     * well as its root pose.
     */
    static void copyPose(ModelPart skin, ModelPart armor) {
        armor.m_104315_(skin);
        armor.m_171324_("lower").m_104315_(skin.m_171324_("lower"));
    }

    /** The held-item attachment at the end of the posed arm, as in ItemInHandLayer. */
    static void handTransform(ModelPart arm, int side, PoseStack poses) {
        arm.m_104299_(poses);
        arm.m_171324_("lower").m_104299_(poses);
        poses.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        poses.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        poses.m_85837_(side == 0 ? 0.0625 : -0.0625, 0.125, -0.25);
    }

    private void held(BodyFragmentEntity body, ModelPart arm, int side,
                      PoseStack poses, MultiBufferSource buffers, int light) {
        // A right-handed body holds the main hand item in the right arm; leftHanded flips this, so
        // side 1 (left) on a left-handed body gives true XOR-ed with... resulting in MAINHAND.
        EquipmentSlot slot = (side == 0) ^ body.leftHanded()
            ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        ItemStack stack = body.equipment(slot);
        // Returns before pushing a pose, so an empty hand leaves the stack untouched.
        if (stack.m_41619_()) return;
        poses.m_85836_();
        handTransform(arm, side, poses);
        // The seed adds the side to the entity id, giving each arm its own value.
        Minecraft.m_91087_().m_91291_().m_269128_(stack, side == 0
                ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                : ItemDisplayContext.THIRD_PERSON_LEFT_HAND, light, OverlayTexture.f_118083_,
            poses, buffers, body.m_9236_(), body.m_19879_() + side);
        poses.m_85849_();
    }
}
