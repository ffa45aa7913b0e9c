package com.ralronor.thecorvus.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** Candidate wall for a climb, ranked by score. */
record WallPlan(BlockPos base,Direction normal,BlockPos roof,BlockPos land,Vec3 stand,double score){}
