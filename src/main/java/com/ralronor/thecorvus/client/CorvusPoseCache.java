/*
 * Records GeoLib bone poses as named snapshots, reusing a stored snapshot object when it still
 * belongs to the same bone, and freezes one snapshot map into another by copying every entry.
 */
package com.ralronor.thecorvus.client;

import java.util.Map;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.state.BoneSnapshot;

final class CorvusPoseCache {
	static void capture(Map<String, BoneSnapshot> target, String name, CoreGeoBone bone) {
		BoneSnapshot saved = target.get(name);
		// Same bone by identity: values are written into the existing snapshot rather than
		// allocating a new one.
		if (saved != null && saved.getBone() == bone) {
			saved.updateRotation(bone.getRotX(), bone.getRotY(), bone.getRotZ());
			saved.updateOffset(bone.getPosX(), bone.getPosY(), bone.getPosZ());
			saved.updateScale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
		} else target.put(name, bone.saveSnapshot());
	}

	static void freeze(Map<String, BoneSnapshot> source, Map<String, BoneSnapshot> target) {
		// target ends up holding copies, so later updates through capture on source do not reach
		// it.
		target.clear();
		source.forEach((name, snapshot) -> target.put(name, BoneSnapshot.copy(snapshot)));
	}
}
