/*
 * Checks two rules client rendering relies on: that BrokenHeadRenderer's cells map the skin as the
 * plain player head does, and VisualBudget's frame-rate hysteresis and distance cutoffs. The head
 * test renders both into Recorder consumers and pairs vertices by position and normal, then
 * compares their texture coordinates. The budget test feeds one sample per simulated second and
 * reads economical() after each step.
 */
package com.ralronor.thecorvus.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralronor.thecorvus.util.VisualBudget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Rules the client rendering rests on. */
class RenderingRulesTest {
    /** Records each vertex as {x, y, z, u, v, nx, ny, nz}. */
    private static final class Recorder implements VertexConsumer {
        final List<float[]> vertices = new ArrayList<>();
        /**
         * Scratch values reused for every vertex and cloned on each m_5752_, so stored vertices
         * never share them; a value not set for a vertex keeps the previous one's.
         */
        private final float[] next = new float[8];
        @Override public VertexConsumer m_5483_(double x, double y, double z) { next[0] = (float) x; next[1] = (float) y; next[2] = (float) z; return this; }
        /**
         * Methods taking int arguments store nothing; only position, float texture coordinates and
         * normal are recorded.
         */
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { next[3] = u; next[4] = v; return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { next[5] = x; next[6] = y; next[7] = z; return this; }
        @Override public void m_5752_() { vertices.add(next.clone()); }
        @Override public void m_7404_(int r, int g, int b, int a) { }
        @Override public void m_141991_() { }
    }

    @Test
    void unbrokenHeadCellsShowTheSkinWhereThePlayerHeadDoes() {
        Recorder head = new Recorder(), cells = new Recorder();
        EntityModelSet.createDefault().m_171103_(ModelLayers.f_171162_).m_171324_("head")
                .m_104301_(new PoseStack(), head, 0, 0);
        // Every cell writes into the one cells recorder, whatever type the function is given.
        BrokenHeadRenderer.render(0, new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png"),
                new PoseStack(), type -> cells, 0);
        // Every corner of every outer face: a cell corner at the same place, facing the same way, takes the same texel.
        for (float[] corner : head.vertices) {
            // Pairs corners by summed absolute difference of position and normal under 1e-4,
            // leaving texture coordinates out so they are what gets compared; orElseThrow fails
            // the test if a head corner has no cell corner.
            float[] match = cells.vertices.stream().filter(v -> Math.abs(v[0] - corner[0]) + Math.abs(v[1] - corner[1])
                    + Math.abs(v[2] - corner[2]) + Math.abs(v[5] - corner[5]) + Math.abs(v[6] - corner[6])
                    + Math.abs(v[7] - corner[7]) < 1.0E-4F).findFirst().orElseThrow();
            assertArrayEquals(new float[]{corner[3], corner[4]}, new float[]{match[3], match[4]}, 1.0E-5F);
        }
        // 24 is 6 faces times 4 corners, so the loop above covered a whole cube.
        assertEquals(24, head.vertices.size());
    }

    @Test
    void autoEffectsFollowSustainedFrameRate() {
        VisualBudget budget = new VisualBudget();
        // Times are in nanoseconds, one sample per simulated second.
        long second = 1_000_000_000L, t = 0;
        // The sample at t 0 starts the clock; at 2 s the low rate has lasted two seconds, at 3 s
        // three.
        budget.sample(t, 20, 0);
        for (int i = 0; i < 2; i++) budget.sample(t += second, 20, 0);
        assertFalse(budget.economical(), "two low seconds are not enough");
        budget.sample(t += second, 20, 0);
        assertTrue(budget.economical(), "three low seconds reduce");
        // Good samples at 4 s to 12 s make nine; the one at 13 s makes ten.
        for (int i = 0; i < 9; i++) budget.sample(t += second, 120, 0);
        assertTrue(budget.economical(), "nine good seconds are not enough");
        budget.sample(t += second, 120, 0);
        assertFalse(budget.economical(), "ten good seconds restore");
        // A 30 fps limit lowers the bar: 25 fps is fine there, so nothing is reduced.
        for (int i = 0; i < 5; i++) budget.sample(t += second, 25, 30);
        assertFalse(budget.economical());
        // Reduced detail: pools keep two bands within 12 blocks, streams three steps within 4.
        assertEquals(List.of(2, 1, 2), List.of(VisualBudget.poolBands(true, 143), VisualBudget.poolBands(true, 144),
                VisualBudget.poolBands(false, 400)));
        // Likewise streams keep three steps below 4² = 16 when reduced; without reduction 63 keeps
        // three and 64 = 8² drops to one.
        assertEquals(List.of(3, 1, 3, 1), List.of(VisualBudget.streamSteps(true, 15), VisualBudget.streamSteps(true, 16),
                VisualBudget.streamSteps(false, 63), VisualBudget.streamSteps(false, 64)));
    }
}
