/*
 * Drives the Corvus entity's GeckoLib model by overriding bone transforms every rendered frame,
 * after returning fixed model, texture and animation files. setCustomAnimations takes one of two
 * paths. While an execution is running, it builds a scripted pose from the bind pose and blends it
 * in from the pose frozen when the grab began, then writes the result back into the entity's rig.
 * Otherwise it copies the rig's transforms onto the bones and layers finger, extra-finger and
 * head-look adjustments on top. Each entity keeps its own Transition, which carries smoothing
 * state and the last captured pose between frames.
 */
package com.ralronor.thecorvus.client;

import com.ralronor.thecorvus.entities.BodyFragmentEntity;
import com.ralronor.thecorvus.entities.CorvusEntity;
import com.ralronor.thecorvus.entities.CorvusInstinctController;
import com.ralronor.thecorvus.entities.CorvusRivals;
import com.ralronor.thecorvus.util.CorvusActionMotion;
import com.ralronor.thecorvus.util.CorvusArmPose;
import com.ralronor.thecorvus.util.CorvusRig;
import com.ralronor.thecorvus.util.FingerMotion;
import com.ralronor.thecorvus.util.FinisherSequence;
import com.ralronor.thecorvus.util.HairMotion;
import com.ralronor.thecorvus.util.PoseAngles;
import com.ralronor.thecorvus.util.TailMotion;
import com.ralronor.thecorvus.util.ToeMotion;
import com.ralronor.thecorvus.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.state.BoneSnapshot;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class CorvusModel extends GeoModel<CorvusEntity> {

    public static final ResourceLocation TEXTURE = new ResourceLocation("thecorvus", "textures/entity/corvus_hair.png");
    /**
     * The texture-append suffix is read once, when the class loads, so every entity uses the same
     * model file for the whole run.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("thecorvus", "geo/corvus.geo" + Utils.getTextureAppend() + ".json");
    private static final ResourceLocation ANIMATION = new ResourceLocation("thecorvus", "animations/corvus.animation.json");
    /**
     * The names follow the pattern "hair_<strand>_<segment>" and are built once, so poseHair does
     * no string building per frame; the 56 by 3 size must match poseHair's loops.
     */
    private static final String[][] HAIR_NAMES = hairNames();
    private static String[][] hairNames() {
        String[][] names = new String[56][3];
        for (int i = 0; i < names.length; i++) for (int j = 0; j < names[i].length; j++) names[i][j] = "hair_" + i + "_" + j;
        return names;
    }
    /**
     * These bones are reset to bind and blended during the execution, and captured into lastPose
     * each frame; hair and tail bones are absent, so none of those steps touch them.
     */
    private static final String[] BONES = {
            "fullbody", "upperbody", "lowerbody", "torso", "lowtorso", "neck", "HEAD", "JAW", "eyes",
            "rightarm", "leftarm", "lowerright", "lowerleftarm", "righthand", "lefthand",
            "rightleg", "leftleg", "rightlow", "leftlow", "rightfoot", "leftfoot",
            "1", "2", "3", "4", "5", "6", "7", "8",
            "finger_tip_1", "finger_tip_2", "finger_tip_3", "finger_tip_4",
            "finger_tip_5", "finger_tip_6", "finger_tip_7", "finger_tip_8",
            "leg_toe_right_0", "leg_toe_right_0_tip", "leg_toe_right_1", "leg_toe_right_1_tip",
            "leg_toe_right_2", "leg_toe_right_2_tip", "leg_toe_right_3", "leg_toe_right_3_tip",
            "leg_toe_left_0", "leg_toe_left_0_tip", "leg_toe_left_1", "leg_toe_left_1_tip",
            "leg_toe_left_2", "leg_toe_left_2_tip", "leg_toe_left_3", "leg_toe_left_3_tip",
            "finger_extra_right", "finger_extra_right_tip", "finger_extra_left", "finger_extra_left_tip",
            "thumb_base_right", "thumb_base_left", "finger_distal_1", "finger_distal_2",
            "finger_distal_3", "finger_distal_4", "finger_distal_5", "finger_distal_6",
            "finger_distal_7", "finger_distal_8", "finger_extra_right_distal", "finger_extra_left_distal"
    };

    @Override
    public ResourceLocation getModelResource(CorvusEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(CorvusEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(CorvusEntity animatable) {
        return ANIMATION;
    }

    // Per-entity animation state carried between rendered frames.
    private final Map<CorvusEntity, Transition> transitions = new WeakHashMap<>();

    /**
     * Per-entity state that survives between frames; entries live in the weak map above, so an
     * entity's state goes away once the entity itself is no longer referenced.
     */
    private static class Transition {
        /**
         * Holds the final transform of each BONES bone from the previous frame; it is refreshed at
         * the very end of setCustomAnimations.
         */
        final Map<String, BoneSnapshot> lastPose = new HashMap<>();
        /**
         * Start pose for the grab blend, handed to CorvusPoseCache.freeze together with lastPose
         * when a capture begins; blendGrabPose falls back to the bind snapshot for any name
         * missing here.
         */
        final Map<String, BoneSnapshot> grabStart = new HashMap<>();
        boolean grabbing;
        /**
         * -1 never equals a real capture id, so the first execution frame always takes the reset
         * branch.
         */
        int captureId = -1;
        /**
         * A negative lastAimTick marks that no aim sample exists yet, so the first smoothing step
         * uses an elapsed time of 1.
         */
        float aimPitch, aimYaw, lastAimTick = -1F;
        /**
         * The previous arm solutions, passed back into CorvusArmPose.solveGrip as a starting
         * point; null after a reset means no prior solution.
         */
        double[] rightArm, leftArm;
        /**
         * Two sides times four toes times two parts (base, tip): the right side uses indices 0 to
         * 7 and the left side 8 to 15.
         */
        final float[] toes = new float[16];
        float lastToeTime = -1F;
        final HairMotion hair = new HairMotion();
        final TailMotion tail = new TailMotion();
    }

    @Override
    public void setCustomAnimations(CorvusEntity animatable, long instanceId, AnimationState<CorvusEntity> state) {
        super.setCustomAnimations(animatable, instanceId, state);
        // One Transition is created lazily per entity and then reused on every later frame.
        Transition transition = this.transitions.computeIfAbsent(animatable, ignored -> new Transition());

        // The execution pose blends in from the last pose captured before the grab started.
        if (animatable.getExecutionTick() > 0) {
            // The reset runs on the first execution frame and again whenever the capture id
            // changes mid-execution, so a new capture never blends from an old start pose.
            if (!transition.grabbing || transition.captureId != animatable.captureId()) {
                transition.captureId = animatable.captureId();
                // Because lastPose was captured at the end of the previous frame, this turns the
                // last pose shown before the grab into the starting point of the blend.
                CorvusPoseCache.freeze(transition.lastPose, transition.grabStart);
                // Clearing the arm solutions and the aim smoothing makes the new grab start from
                // scratch rather than from the previous capture's end state.
                transition.rightArm = null;
                transition.leftArm = null;
                transition.lastAimTick = -1F;
                transition.aimPitch = 0F;
                transition.aimYaw = 0F;
                transition.grabbing = true;
            }
            float tick = animatable.getSceneRenderTick(state.getPartialTick());
            // The order matters: poseExecution must first write the target pose, and only then can
            // blendGrabPose mix from grabStart toward it by the captureBlend weight.
            this.poseExecution(tick, transition, animatable);
            this.blendGrabPose(transition, FinisherSequence.captureBlend(tick));
        } else {
            // Outside the execution the entity's rig drives the bones.
            transition.grabbing = false;
            CorvusRig.Pose ordinary = animatable.rig(state.getPartialTick());
            // Rig transforms are copied as absolute values; bones the model lacks are skipped.
            for (Map.Entry<String, CorvusRig.Transform> entry : ordinary.bones.entrySet()) {
                CoreGeoBone bone = this.getAnimationProcessor().getBone(entry.getKey());
                if (bone == null) continue;
                CorvusRig.Transform transform = entry.getValue();
                Vector3f rot = transform.rotation();
                Vector3f pos = transform.position();
                bone.updateRotation(rot.x, rot.y, rot.z);
                bone.setPosX(pos.x); bone.setPosY(pos.y); bone.setPosZ(pos.z);
            }
            // Right-hand fingers (side 0) are bones "5" to "8" and left-hand fingers are "1" to
            // "4"; for example, side 0 finger 2 gives bone "7" and tip "finger_tip_7". A hand that
            // is on the ground, or a right hand that is a fist or a claw, is skipped and keeps its
            // rig pose.
            for (int side = 0; side < 2; side++) for (int finger = 0; finger < 4; finger++) {
                if (this.usesGroundHand(animatable, side, state.getPartialTick())
                        || (side == 0 && (this.usesFist(animatable, state.getPartialTick()) || this.usesClaw(animatable)))) continue;
                String bone = Integer.toString((side == 0 ? 5 : 1) + finger);
                // Idle motion is computed first, and actionFingers then overwrites or mixes it in
                // place.
                float[] angles = FingerMotion.idle(side, finger, animatable.f_19797_ + state.getPartialTick(),
                        animatable.m_20088_().m_135370_(CorvusEntity.SPOTTED_ACCESSOR));
                this.actionFingers(animatable, side, finger, state.getPartialTick(), angles);
                this.rotate(bone, angles[0], angles[1], angles[2]);
                this.rotate("finger_tip_" + bone, 0F, 0F, angles[3]);
                // Finger index 3 also drives the thumb base, whose splay is derived from that
                // finger's z angle.
                if (finger == 3) this.rotate("thumb_base_" + (side == 0 ? "right" : "left"),
                        FingerMotion.thumbSplay(angles[2]), 0F, 0F);
            }
            EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
            for (int side = 0; side < 2; side++) {
                if (this.usesGroundHand(animatable, side, state.getPartialTick())
                        || (side == 0 && (this.usesFist(animatable, state.getPartialTick()) || this.usesClaw(animatable)))) continue;
                // The extra finger reuses finger 2's idle curve, shifted by 0.8 ticks and with the
                // flag off, so it moves out of step with finger 2.
                float[] extra = FingerMotion.idle(side, 2, animatable.f_19797_ + state.getPartialTick() + 0.8F, false);
                this.actionFingers(animatable, side, 2, state.getPartialTick(), extra);
                this.poseExtraFinger(side, extra);
            }

            // Head look-at only applies when no action, instinct, surface or death pose is active.
            if (data != null && animatable.actionKind() == 0 && animatable.instinctMode() == 0
                    && animatable.surfaceMode() == 0 && animatable.deathPose() == 0)
            {
                CoreGeoBone head = this.getAnimationProcessor().getBone("HEAD");
                if (head != null) {
                    // The head pitch is converted from degrees to radians and scaled by one minus
                    // the compact amount, so a fully compact pose adds no pitch; both angles are
                    // added to the head's existing rotation.
                    head.setRotX(head.getRotX() + Mth.m_14036_(data.headPitch() * 0.017453292F, -0.15F, 0.15F)
                            * (1F - Mth.m_14036_(animatable.compact(state.getPartialTick()), 0F, 1F)));
                    head.setRotY(head.getRotY() + Mth.m_14036_(data.netHeadYaw() * 0.017453292F, -0.25F, 0.25F));
                }
            }
        }

        CoreGeoBone jaw = this.getAnimationProcessor().getBone("JAW");
        // The jaw limit runs after both paths, so it also applies to the scripted execution jaw.
        if (jaw != null) jaw.setRotX(Mth.m_14036_(jaw.getRotX(), -0.4F, 0.3F));
        // Toes and hair run only after the main pose is set, because poseToes reads the leg
        // chain's rotations and poseHair reads the body-to-head chain.
        this.poseToes(animatable, state.getPartialTick(), transition);
        this.poseHair(animatable, state.getPartialTick(), transition);
        if (animatable.getExecutionTick() > 0) poseTail(animatable, state.getPartialTick(), transition);

        // During the execution the final bone transforms are written back into the rig.
        if (animatable.getExecutionTick() > 0) {
            // Writing the final bone values into the rig keeps the rig consistent with what is
            // drawn; CorvusRig.refresh runs only after every bone has been copied.
            CorvusRig.Pose visible = animatable.rig(state.getPartialTick());
            for (Map.Entry<String, CorvusRig.Transform> entry : visible.bones.entrySet()) {
                CoreGeoBone bone = this.getAnimationProcessor().getBone(entry.getKey());
                if (bone == null) continue;
                entry.getValue().rotation().set(bone.getRotX(), bone.getRotY(), bone.getRotZ());
                entry.getValue().position().set(bone.getPosX(), bone.getPosY(), bone.getPosZ());
            }
            CorvusRig.refresh(visible);
        }
        animatable.updatePartBounds(state.getPartialTick());
        // This capture happens last, after every adjustment, so lastPose holds exactly what was
        // shown and a later freeze starts from it.
        for (String name : BONES) {
            CoreGeoBone bone = this.getAnimationProcessor().getBone(name);
            if (bone != null) CorvusPoseCache.capture(transition.lastPose, name, bone);
        }
    }

    /**
     * Approach counts as a fist only once compact reaches 0.75, the same threshold actionFingers
     * uses before it overrides the right hand.
     */
    private boolean usesFist(CorvusEntity actor, float partialTick) {
        return actor.deathPose() == 0 && actor.surfaceMode() == 0 && CorvusActionMotion.fist(actor.actionKind())
                && (actor.actionKind() != CorvusActionMotion.APPROACH || actor.compact(partialTick) >= 0.75F);
    }

    /**
     * True when the entity is alive and either its instinct mode is devour or claw, or its action
     * is scratch or hole.
     */
    private boolean usesClaw(CorvusEntity actor) {
        return actor.deathPose() == 0 && (actor.instinctMode() == CorvusRivals.DEVOUR || actor.instinctMode() == CorvusInstinctController.CLAW
                || actor.actionKind() == CorvusActionMotion.SCRATCH || actor.actionKind() == CorvusActionMotion.HOLE);
    }

    /**
     * Returns false when the entity is dead, on a surface, swimming above 0.01 or compact below
     * 0.01. Otherwise the left hand (side 1) always counts as on the ground, and the right hand
     * counts unless the action kind is 7 or 9.
     */
    private boolean usesGroundHand(CorvusEntity actor, int side, float partialTick) {
        if (actor.deathPose() > 0 || actor.surfaceMode() > 0
                || actor.swim(partialTick) > 0.01F || actor.compact(partialTick) < 0.01F) return false;
        int kind = actor.actionKind();
        return side == 1 || (kind != 7 && kind != 9);
    }

    // Overrides the idle finger angles for death, surface grips and right-hand actions.
    private void actionFingers(CorvusEntity actor, int side, int finger, float partialTick, float[] angles) {
        // The death pose fixes all four angles and returns at once, so neither the surface grip
        // nor the action override runs.
        if (actor.deathPose() > 0) {
            angles[0] = 0F; angles[1] = 0F; angles[2] = -0.08F; angles[3] = -0.12F;
            return;
        }
        if (actor.surfaceMode() > 0) {
            // Surface mode 1 uses the wall grip; any other surface mode uses the pose at tick 24.
            // The action override below can still change the right hand afterwards.
            float[] grip = actor.surfaceMode() == 1 ? FingerMotion.wall(side, finger) : FingerMotion.pose(side, finger, 24F);
            System.arraycopy(grip, 0, angles, 0, 4);
        }
        // Only the right hand (side 0) follows actions, and only while an action is active.
        if (side != 0 || actor.actionKind() == 0) return;
        if (actor.actionKind() == CorvusActionMotion.APPROACH && actor.compact(partialTick) < 0.75F) return;
        // amount from CorvusActionMotion.reach is the weight passed with each idle angle and its
        // intent angle to Mth.m_14179_.
        float amount = CorvusActionMotion.reach(actor.actionKind(), actor.actionTime(partialTick), actor.actionTaps());
        float[] intent = FingerMotion.pose(side, finger, 24F);
        if (actor.actionKind() == CorvusActionMotion.SCRATCH) {
            // Scratch scales the curl angles by 0.12 + 0.75 * stroke: a stroke of 0 keeps 12% of
            // the intent curl and a stroke of 1 keeps 87%.
            float stroke = CorvusActionMotion.smooth((actor.actionTime(partialTick) - 13F) / 6F);
            intent[2] *= 0.12F + 0.75F * stroke;
            intent[3] *= 0.12F + 0.75F * stroke;
        }
        for (int i = 0; i < 4; i++) angles[i] = Mth.m_14179_(amount, angles[i], intent[i]);
    }

    private void poseTail(CorvusEntity actor, float partialTick, Transition transition) {
        // Speed is the larger of the velocity measure and the second motion value scaled by 0.25.
        double speed = Math.max(actor.m_20184_().m_165924_(), actor.f_267362_.m_267711_(partialTick) * 0.25D);
        transition.tail.update(actor.f_19797_ + partialTick, Mth.m_14139_(partialTick, actor.f_19854_, actor.m_20185_()), Mth.m_14139_(partialTick, actor.f_19856_, actor.m_20189_()), actor.m_146908_() * 0.017453292F, speed, actor.m_20088_().m_135370_(CorvusEntity.SPOTTED_ACCESSOR),
                actor.getExecutionTick() > 0 ? actor.getSceneRenderTick(partialTick) : -1D);
        // Tail bone names are zero-padded to two digits: i = 3 gives "tail_03" and i = 12 gives
        // "tail_12".
        for (int i = 0; i < 18; i++) this.rotate("tail_" + (i < 10 ? "0" : "") + i, transition.tail.angle(i, 0),
                transition.tail.angle(i, 1), transition.tail.angle(i, 2));
    }

    // Gravity is expressed in the head's local frame, built from the bone chain down to the head.
    private void poseHair(CorvusEntity actor, float partialTick, Transition transition) {
        Quaternionf orientation = new Quaternionf();
        // Rotations are multiplied from parent to child in this order; a missing bone simply adds
        // no rotation.
        for (String bone : new String[]{"fullbody", "upperbody", "torso", "neck", "HEAD"}) {
            CoreGeoBone node = this.getAnimationProcessor().getBone(bone);
            if (node != null) orientation.mul(new Quaternionf().rotationZYX(node.getRotZ(), node.getRotY(), node.getRotX()));
        }
        // The conjugate of the unit orientation undoes the chain's rotation, so world down becomes
        // down as the head sees it.
        Vector3f localDown = new Quaternionf(orientation).conjugate().transform(new Vector3f(0F, -1F, 0F));
        // Example: with no rotation localDown is (0, -1, 0), giving a pitch of atan2(0, 1) = 0 and
        // a roll of 0; a head tipped so that down becomes (0, -0.707, -0.707) gives a pitch of
        // about pi/4.
        float gravityPitch = (float) Math.atan2(-localDown.z, -localDown.y);
        float gravityRoll = (float) Math.atan2(localDown.x, Math.hypot(localDown.y, localDown.z));
        transition.hair.setGravity(gravityPitch, gravityRoll);
        Vector3f forward = orientation.transform(new Vector3f(0F, 0F, -1F));
        float pitch = -gravityPitch;
        // The hair's yaw is the entity yaw in radians plus the yaw of the head's forward axis (-Z)
        // after the chain rotation.
        float yaw = actor.m_146908_() * 0.017453292F + (float) Math.atan2(forward.x, -forward.z);
        double speed = Math.max(actor.m_20184_().m_165924_(), actor.f_267362_.m_267711_(partialTick) * 0.25D);
        transition.hair.updatePosition(actor.f_19797_ + partialTick, Mth.m_14139_(partialTick, actor.f_19854_, actor.m_20185_()), Mth.m_14139_(partialTick, actor.f_19856_, actor.m_20189_()), yaw, pitch, speed, actor.m_20184_().f_82480_);
        for (int strand = 0; strand < 56; strand++) for (int segment = 0; segment < 3; segment++) {
            this.rotate(HAIR_NAMES[strand][segment], transition.hair.pitch(strand, segment), 0F, transition.hair.roll(strand, segment));
        }
    }

    private void poseToes(CorvusEntity actor, float partialTick, Transition transition) {
        float time = actor.f_19797_ + partialTick;
        // Smoothing depends on elapsed time rather than frame count: an elapsed time of 1 gives an
        // ease of about 0.42 and the cap of 2 gives about 0.67. The first call uses an elapsed
        // time of 1.
        float elapsed = transition.lastToeTime < 0F ? 1F : Mth.m_14036_(time - transition.lastToeTime, 0F, 2F);
        float ease = 1F - (float) Math.exp(-elapsed * 0.55F);
        float speed = Mth.m_14036_((float) actor.m_20184_().m_165924_() * 6F, 0F, 1F);
        // Outside the execution the stretch is 0; during it, the stretch runs from 0.4 up to 1.0
        // as the lift value rises.
        float stretch = actor.getExecutionTick() > 0 ? 0.4F + 0.6F * FinisherSequence.lift(actor.getSceneRenderTick(partialTick)) : 0F;
        for (String side : new String[]{"right", "left"}) {
            CoreGeoBone leg = this.getAnimationProcessor().getBone(side + "leg");
            CoreGeoBone shin = this.getAnimationProcessor().getBone(side + "low");
            CoreGeoBone footBone = this.getAnimationProcessor().getBone(side + "foot");
            // A side missing any bone of its leg chain is skipped, and its stored toe values stay
            // as they are.
            if (leg == null || shin == null || footBone == null) continue;
            // Adding the three X rotations gives the foot's total pitch along the leg chain, which
            // ToeMotion uses to adjust the toes.
            float foot = leg.getRotX() + shin.getRotX() + footBone.getRotX();
            for (int toe = 0; toe < 4; toe++) {
                // Priority runs from death, to wall grip, to any other surface mode, and finally
                // to the procedural motion; each branch returns a new two-element array (base,
                // tip).
                float[] pose = actor.deathPose() > 0 ? new float[]{-0.05F, -0.08F}
                        : actor.surfaceMode() == 1 ? new float[]{-0.04F, -0.08F}
                        : actor.surfaceMode() > 0 ? new float[]{-0.28F, -0.42F}
                        : ToeMotion.pose(toe, foot, leg.getRotX(), speed, time, stretch);
                // Swimming pulls both parts toward small fixed angles, weighted by the swim
                // amount.
                if (actor.deathPose() == 0 && actor.surfaceMode() == 0 && actor.swim(partialTick) > 0F) {
                    pose[0] = Mth.m_14179_(actor.swim(partialTick), pose[0], 0.04F);
                    pose[1] = Mth.m_14179_(actor.swim(partialTick), pose[1], 0.02F);
                }
                String name = "leg_toe_" + side + "_" + toe;
                // Example: the left side's toe 2 uses index 8 + 4 = 12 for the base and 13 for the
                // tip.
                int start = (side.equals("right") ? 0 : 8) + toe * 2;
                for (int part = 0; part < 2; part++) {
                    // The first call snaps straight to the target pose; later calls ease from the
                    // stored value.
                    transition.toes[start + part] = transition.lastToeTime < 0F ? pose[part] : Mth.m_14179_(ease, transition.toes[start + part], pose[part]);
                }
                this.rotate(name, transition.toes[start], 0F, 0F);
                this.rotate(name + "_tip", transition.toes[start + 1], 0F, 0F);
            }
        }
        // The time is stored once, after both sides, so both legs share the same elapsed value on
        // the next call.
        transition.lastToeTime = time;
    }

    private void poseExtraFinger(int side, float[] angles) {
        String name = "finger_extra_" + (side == 0 ? "right" : "left");
        this.rotate(name, angles[0], angles[1], angles[2]);
        this.rotate(name + "_tip", 0F, 0F, angles[3]);
    }

    // Builds the full execution pose from the bind pose for the given scene tick.
    private void poseExecution(float tick, Transition transition, CorvusEntity actor) {
        // Every listed bone is reset to bind first, so nothing from the previous frame or from the
        // animation file carries into the scripted pose.
        for (String name : BONES) {
            CoreGeoBone bone = this.getAnimationProcessor().getBone(name);
            if (bone == null) continue;
            BoneSnapshot bind = bone.getInitialSnapshot();
            bone.updateRotation(bind.getRotX(), bind.getRotY(), bind.getRotZ());
            bone.updatePosition(bind.getOffsetX(), bind.getOffsetY(), bind.getOffsetZ());
            bone.updateScale(bind.getScaleX(), bind.getScaleY(), bind.getScaleZ());
        }
        // retreat grows as the tick passes THROW_TICK, on a 22-tick scale, and mixes the arm
        // angles toward the rest values 0.15, 0 and 0.12.
        float retreat = FinisherSequence.smooth((tick - FinisherSequence.THROW_TICK) / 22F);
        float coil = FinisherSequence.monsterDip(tick);
        CoreGeoBone fullBody = this.getAnimationProcessor().getBone("fullbody");
        // The crouch lowers the whole body by coil * 16 / 1.3 model units.
        if (fullBody != null) fullBody.setPosY(-coil * 16F / 1.3F);
        double[] right = FinisherSequence.grip(0, tick), left = FinisherSequence.grip(1, tick);
        float bodyPitch = 0.04F - 0.07F * FinisherSequence.lift(tick);
        // During the capture phase the grip targets come from the entity itself instead of the
        // scripted sequence.
        if (tick < FinisherSequence.CAPTURE_TICKS) {
            right = actor.captureGrip(0, tick); left = actor.captureGrip(1, tick);
        }
        double[] rightArm = CorvusArmPose.solveGrip(0, right, coil, bodyPitch, transition.rightArm);
        double[] leftArm = CorvusArmPose.solveGrip(1, left, coil, bodyPitch, transition.leftArm);
        // The solutions are stored so that the next frame's solve starts from them.
        transition.rightArm = rightArm; transition.leftArm = leftArm;
        this.rotate("rightarm", Mth.m_14179_(retreat, (float) rightArm[0], 0.15F), Mth.m_14179_(retreat, (float) rightArm[1], 0F), 0F);
        this.rotate("leftarm", Mth.m_14179_(retreat, (float) leftArm[0], 0.15F), Mth.m_14179_(retreat, (float) leftArm[1], 0F), 0F);
        this.rotate("lowerright", Mth.m_14179_(retreat, (float) rightArm[2], 0.12F), 0F, 0F);
        this.rotate("lowerleftarm", Mth.m_14179_(retreat, (float) leftArm[2], 0.12F), 0F, 0F);
        // The hold sway has an amplitude of 0.015 and a period of 2 * pi / 0.16, about 39 ticks;
        // the left hand mirrors the right.
        float hold = 0.015F * (float) Math.sin(tick * 0.16D);
        this.rotate("righthand", hold, -0.04F + hold, -0.04F);
        this.rotate("lefthand", -hold, 0.04F - hold, 0.04F);
        this.rotate("upperbody", bodyPitch, 0F, 0F);
        double[] leg = CorvusArmPose.crouch(coil);
        this.rotate("rightleg", (float) leg[0], 0F, -0.04F); this.rotate("leftleg", (float) leg[0], 0F, 0.04F);
        // The knee angle is negated relative to the hip and foot values returned by crouch.
        this.rotate("rightlow", -(float) leg[1], 0F, 0F); this.rotate("leftlow", -(float) leg[1], 0F, 0F);
        this.rotate("rightfoot", (float) leg[2], 0F, 0F); this.rotate("leftfoot", (float) leg[2], 0F, 0F);
        double[] script = FinisherSequence.headAim(tick);
        float targetPitch = (float) script[0], targetYaw = (float) script[1];
        if (tick >= FinisherSequence.THROW_TICK) {
            // After the throw, the scripted aim is replaced by tracking the first part-0 fragment
            // anchored to this entity within a box grown by 40 blocks.
            List<BodyFragmentEntity> torsos = actor.m_9236_().m_6443_(BodyFragmentEntity.class, actor.m_20191_().m_82400_(40.0D),
                    piece -> piece.getAnchor() == actor.m_19879_() && piece.getPart() == 0);
            if (!torsos.isEmpty()) {
                BodyFragmentEntity torso = torsos.get(0);
                double x = torso.m_20185_() - actor.m_20185_(), z = torso.m_20189_() - actor.m_20189_();
                double yaw = actor.m_146908_() * 0.017453292F;
                // The world offset is rotated into the entity's yaw frame: with a yaw of 0, side
                // equals x and ahead equals z.
                double side = x * Math.cos(yaw) + z * Math.sin(yaw), ahead = -x * Math.sin(yaw) + z * Math.cos(yaw);
                // The pitch compares head height (entity y + 4.4 - coil) with the torso fragment's
                // vertical centre, over the horizontal distance.
                targetPitch = (float) Math.atan2(actor.m_20186_() + 4.4D - coil - (torso.m_20186_() + torso.m_20206_() / 2F), Math.hypot(x, z));
                targetYaw = (float) Math.atan2(side, ahead);
            }
        }
        float elapsedAim = transition.lastAimTick < 0F ? 1F : Mth.m_14036_(tick - transition.lastAimTick, 0F, 2F);
        // This uses the same time-based smoothing as the toes but with a factor of 0.22, so an
        // elapsed time of 1 moves about 20% of the way to the target.
        float aim = 1F - (float) Math.exp(-elapsedAim * 0.22F);
        transition.aimPitch = Mth.m_14179_(aim, transition.aimPitch, Mth.m_14036_(targetPitch, -0.45F, 1.35F));
        transition.aimYaw = Mth.m_14179_(aim, transition.aimYaw, Mth.m_14036_(targetYaw, -0.85F, 0.85F));
        transition.lastAimTick = tick;
        // The aim is shared out: the neck takes a quarter of the pitch (negated) and a fifth of
        // the yaw, while the head adds 0.75 of the pitch and 0.8 of the yaw to its bind rotation.
        this.rotate("neck", -transition.aimPitch * 0.25F, transition.aimYaw * 0.2F, 0F);
        CoreGeoBone head = this.getAnimationProcessor().getBone("HEAD");
        if (head != null) {
            BoneSnapshot bind = head.getInitialSnapshot();
            head.updateRotation(bind.getRotX() + transition.aimPitch * 0.75F, bind.getRotY() + transition.aimYaw * 0.8F, bind.getRotZ());
        }
        CoreGeoBone eyes = this.getAnimationProcessor().getBone("eyes");
        // The eyes' position and scale are forced back to neutral.
        if (eyes != null) { eyes.updatePosition(0F, 0F, 0F); eyes.updateScale(1F, 1F, 1F); }
        // The jaw oscillates between 0.04 and 0.20 around 0.12.
        this.rotate("JAW", 0.12F + 0.08F * (float) Math.sin(tick * 0.24F), 0F, 0F);
        // Fingers follow the scripted pose at the scene tick, using the same bone naming and thumb
        // rule as the idle path.
        for (int side = 0; side < 2; side++) for (int finger = 0; finger < 4; finger++) {
            String id = Integer.toString((side == 0 ? 5 : 1) + finger);
            float[] pose = FingerMotion.pose(side, finger, tick);
            this.rotate(id, pose[0], pose[1], pose[2]);
            this.rotate("finger_tip_" + id, 0F, 0F, pose[3]);
            if (finger == 3) this.rotate("thumb_base_" + (side == 0 ? "right" : "left"), FingerMotion.thumbSplay(pose[2]), 0F, 0F);
        }
        for (int side = 0; side < 2; side++) this.poseExtraFinger(side, FingerMotion.pose(side, 2, tick + 0.8F));
    }

    /**
     * With amount 0 the start pose is kept and with amount 1 the current pose is kept. Rotations
     * are slerped as quaternions so Euler angles never interpolate the long way round.
     */
    private void blendGrabPose(Transition transition, float amount) {
        for (String name : BONES) {
            CoreGeoBone bone = this.getAnimationProcessor().getBone(name);
            if (bone == null) continue;
            BoneSnapshot start = transition.grabStart.get(name);
            if (start == null) start = bone.getInitialSnapshot();
            Quaternionf from = new Quaternionf().rotationZYX(start.getRotZ(), start.getRotY(), start.getRotX());
            from.slerp(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()), amount);
            // The blended quaternion is converted back to X, Y and Z angles for the bone.
            float[] angles = PoseAngles.fromQuaternion(from.x, from.y, from.z, from.w);
            bone.updateRotation(angles[0], angles[1], angles[2]);
            // Positions and scales move from the start snapshot's offsets and scales toward the
            // bone's current values, using the same weight.
            bone.updatePosition(Mth.m_14179_(amount, start.getOffsetX(), bone.getPosX()), Mth.m_14179_(amount, start.getOffsetY(), bone.getPosY()), Mth.m_14179_(amount, start.getOffsetZ(), bone.getPosZ()));
            bone.updateScale(Mth.m_14179_(amount, start.getScaleX(), bone.getScaleX()), Mth.m_14179_(amount, start.getScaleY(), bone.getScaleY()), Mth.m_14179_(amount, start.getScaleZ(), bone.getScaleZ()));
        }
    }

    /**
     * Sets absolute angles and replaces any earlier rotation; a bone the model lacks is ignored
     * without error.
     */
    private void rotate(String boneName, float x, float y, float z) {
        CoreGeoBone bone = this.getAnimationProcessor().getBone(boneName);
        if (bone == null) return;
        bone.setRotX(x); bone.setRotY(y); bone.setRotZ(z);
    }
}
