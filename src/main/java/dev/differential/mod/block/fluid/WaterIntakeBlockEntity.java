package dev.differential.mod.block.fluid;

import dev.differential.core.env.EnvironmentModel;
import dev.differential.core.env.SurveyReading;
import dev.differential.core.fluid.FluidNode;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.topology.Member;
import dev.differential.mod.Differential;
import dev.differential.mod.block.MemberBlockEntity;
import dev.differential.mod.sim.EnvironmentSampler;
import dev.differential.mod.sim.Readouts;

import java.util.function.Consumer;
import java.util.function.LongFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.jspecify.annotations.Nullable;

/**
 * Draws water from adjacent source blocks: a fixed-head {@link FluidNode#reservoir} at the
 * highest adjacent water surface, whose conductance scales with the number of source faces.
 */
public final class WaterIntakeBlockEntity extends MemberBlockEntity {
    /** The reservoir rebuilt in {@link #prepare}; null when no source water is adjacent. */
    private @Nullable FluidNode reservoir;
    /** Source-water faces counted in {@link #prepare}. */
    private int sources;

    public WaterIntakeBlockEntity(BlockPos pos, BlockState state) {
        super(Differential.WATER_INTAKE_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public @Nullable ThermalNode node() {
        // No thermal node and zero contact conductance, so the intake never exchanges heat
        // directly.
        return null;
    }

    @Override
    public double contactConductance() {
        return 0;
    }

    @Override
    public @Nullable FluidNode fluidNode(long towards) {
        return reservoir;
    }

    /**
     * Conductance grows with the number of adjacent source faces; zero when dry.
     */
    @Override
    public double fluidConductance(long towards) {
        // Ranges over 0 to 6 faces. Three source faces give three times INTAKE_CONDUCTANCE.
        return FluidSpecs.INTAKE_CONDUCTANCE * sources;
    }

    /**
     * Counts the adjacent source-water faces and rebuilds the reservoir at the highest water
     * surface among them.
     */
    @Override
    public void prepare(LongFunction<Member> members) {
        // Reset on every prepare so a drained or removed neighbour drops out.
        reservoir = null;
        sources = 0;
        // With no level, the intake stays dry.
        if (level == null) {
            return;
        }
        // This start value is always replaced once a source face is found.
        int surface = Integer.MIN_VALUE;
        for (var d : Direction.values()) {
            var at = worldPosition.relative(d);
            FluidState f = level.getFluidState(at);
            if (f.is(FluidTags.WATER) && f.isSource()) {
                sources++;
                // The head is the top of the source block. A source beside the intake at y=63
                // gives 64, one below gives the intake's own y, and one above gives y+2.
                surface = Math.max(surface, at.getY() + 1);
            }
        }
        if (sources == 0) {
            return; // dry: conductance is zero, no reservoir
        }
        // Free water stands at ambient temperature, floored at freezing.
        double ambient = EnvironmentModel.ambientKelvin(
                EnvironmentSampler.sample(level, worldPosition));
        // The id is the packed position cast to int, the same scheme the water block uses.
        reservoir = FluidNode.reservoir(
                (int) worldPosition.asLong(), surface, Math.max(FluidNode.MIN_T, ambient));
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        if (reservoir == null) {
            out.accept(Component.translatable("message.differential.field_kit.intake_dry")
                    .withStyle(ChatFormatting.GOLD));
            return;
        }
        SurveyReading r = SurveyReading.measure(
                reservoir.temperature(), grade, worldPosition.asLong());
        out.accept(Component.translatable(
                "message.differential.field_kit.intake",
                sources,
                String.format("%.1f", reservoir.head()),
                Readouts.est(r),
                Readouts.unc(r)));
    }
}
