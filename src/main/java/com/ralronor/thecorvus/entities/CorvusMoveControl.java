/*
 * Replaces the mob's per-tick movement. It does nothing during an execution, and it zeroes
 * movement when actor.m_20069_() holds. While any controller holds a lock it stops the mob and
 * turns it toward that controller's focus. In other cases it runs the default move, damps speed
 * under one condition, and during tail strike pursuit keeps the body facing the instinct point
 * while it moves toward the move target.
 */
package com.ralronor.thecorvus.entities;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

final class CorvusMoveControl extends MoveControl {
  private final CorvusEntity actor;
  CorvusMoveControl(CorvusEntity actor) { super(actor); this.actor = actor; }
  @Override public void m_8126_() {
    if (actor.getExecutionTick() > 0) return;
    if (actor.m_20069_()) {
      actor.m_7910_(0.0f);
      actor.m_21564_(0.0f);
      actor.m_21570_(0.0f);
      return;
    }
    // Because && binds tighter, an instinct lock only halts the mob when it is not pursuing a
    // strike.
    if (actor.instincts().locked() && !actor.instincts().pursuesStrike() || actor.actions().locked() || actor.social().locked()) {
      // Social focus wins over the action focus, which wins over the instinct point.
      Vec3 face = actor.social().locked() ? actor.socialFocus() : actor.actions().locked() ? actor.actions().focus() : actor.instinctPoint();
      // atan2 in degrees minus 90 gives the yaw, and the body turns at most 15 degrees per tick.
      float target = (float) (Mth.m_14136_(face.f_82481_ - actor.m_20189_(), face.f_82479_ - actor.m_20185_()) * 180.0D / Math.PI) - 90.0f;
      actor.m_146922_(Mth.m_14148_(actor.m_146908_(), target, 15.0f));
      actor.m_21563_().m_24950_(face.f_82479_, face.f_82480_, face.f_82481_, 20.0f, 20.0f);
      actor.m_7910_(0.0f);
      actor.m_21564_(0.0f);
      actor.m_21570_(0.0f);
      return;
    }
    float heading = actor.m_146908_();
    if (actor.instinctMode() == CorvusInstinctController.TAIL) {
      Vec3 point = actor.instinctPoint();
      float target = (float) (Mth.m_14136_(point.f_82481_ - actor.m_20189_(), point.f_82479_ - actor.m_20185_()) * 180.0D / Math.PI) - 90.0f;
      // Worked out before super so that it can undo the default turn toward the move target later.
      heading = Mth.m_14148_(heading, target, 15.0f);
    }
    super.m_8126_();
    if (actor.m_6047_() && actor.compact(1.0f) < 0.98f && !actor.social().busy()) {
      actor.m_7910_(actor.m_6113_() * 0.30f);
      Vec3 speed = actor.m_20184_();
      double length = speed.m_165924_();
      // Caps horizontal speed at 0.25 and leaves the vertical part alone, e.g. a length of 0.5 is
      // scaled by 0.5.
      if (length > 0.25D) actor.m_20256_(speed.m_82542_(0.25D / length, 1.0D, 0.25D / length));
    }
    // Keep facing the instinct point while strafing towards the move target
    if (actor.instinctMode() == CorvusInstinctController.TAIL && actor.instincts().pursuesStrike()) {
      float target = (float) (Mth.m_14136_(f_24977_ - actor.m_20189_(), f_24975_ - actor.m_20185_()) * 180.0D / Math.PI) - 90.0f;
      // Angle of the move target relative to the held heading, converted to radians.
      float turn = Mth.m_14177_(target - heading) * 0.017453292f;
      float thrust = actor.f_20902_;
      actor.m_146922_(heading);
      // The default forward value is split into forward and strafe parts, so a target straight
      // ahead gives pure forward and one at 90 degrees gives pure strafe.
      actor.m_21564_(Mth.m_14089_(turn) * thrust);
      actor.m_21570_(-Mth.m_14031_(turn) * thrust);
    }
  }
}
