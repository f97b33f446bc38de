package dev.differential.mod.block.fluid;

import dev.differential.core.Installation;
import dev.differential.core.env.EnvironmentModel;
import dev.differential.core.env.SurveyReading;
import dev.differential.core.fluid.FluidNetwork;
import dev.differential.core.fluid.FluidNode;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.topology.Member;
import dev.differential.mod.Differential;
import dev.differential.mod.block.MemberBlockEntity;
import dev.differential.mod.sim.EnvironmentSampler;
import dev.differential.mod.sim.Readouts;
import dev.differential.mod.sim.ValueState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.LongFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * One storage cistern block. Every face is an open water port. A vertical stack shares one water
 * column owned by its bottom block, holding {@code 1 m^3} per layer.
 */
public final class CisternBlockEntity extends MemberBlockEntity {

    /**
     * Prefix for this entity's saved keys, giving "cistern.v" and "cistern.t".
     */
    private static final String KEY = "cistern.";
    public static final double CAPACITY = 1.0;
    /** Rain gathered by an exposed column top, per unit of step time. */
    public static final double RAIN_RATE = 0.001;

    private double volume;
    /**
     * NaN means the temperature is not resolved yet. It is not saved while NaN, so it stays NaN
     * across a reload until initialise runs.
     */
    private double temperature = Double.NaN; // resolved from the site's ambient on initialise

    /** This column's node in the shared water network — {@code null} until the stack is scanned. */
    private @Nullable FluidNode column;

    // the bottom block of a stack owns it; stack lists the layers from the base up
    private @Nullable CisternBlockEntity base;
    private final List<CisternBlockEntity> stack = new ArrayList<>();
    private @Nullable FluidNetwork network;

    /** Fluid-port bridge for external fluid transfer into this column. */
    private final CisternFluidHandler fluidHandler = new CisternFluidHandler(this);

    public CisternBlockEntity(BlockPos pos, BlockState state) {
        super(Differential.CISTERN_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    protected void initialise(ServerLevel level) {
        if (Double.isNaN(temperature)) {
            temperature = ambient();
        }
    }

    private double ambient() {
        // With no level, 288 K is used. The sampled ambient is floored at FluidNode.MIN_T.
        return level == null ? 288.0
                : Math.max(FluidNode.MIN_T,
                        EnvironmentModel.ambientKelvin(EnvironmentSampler.sample(level, worldPosition)));
    }

    public CisternFluidHandler fluidHandler() {
        return fluidHandler;
    }

    // --- the owner-chain's lifecycle hooks ---

    @Override
    public @Nullable ThermalNode node() {
        return null; // no thermal node of its own
    }

    @Override
    public double contactConductance() {
        return 0.0;
    }

    @Override
    public @Nullable FluidNode fluidNode(long towards) {
        return column;
    }

    @Override
    public double fluidConductance(long towards) {
        return FluidSpecs.CISTERN_CONDUCTANCE;
    }

    @Override
    public void prepare(LongFunction<Member> members) {
        stack.clear();
        network = null;
        // Only the bottom block builds the column. Upper blocks keep an empty stack and no
        // network, so every per-step hook returns at once for them.
        if (members.apply(worldPosition.below().asLong()) instanceof CisternBlockEntity) return; // not the base
        for (BlockPos p = worldPosition;
             members.apply(p.asLong()) instanceof CisternBlockEntity c;
             p = p.above()) {
            stack.add(c);
        }
        // Layers are merged by volume-weighted temperature. For example, 1.0 m³ at 290 K plus 0.5
        // m³ at 300 K gives 440 / 1.5 ≈ 293.3 K. A near-empty stack falls back to the base's own
        // temperature.
        double v = 0.0;
        double heat = 0.0;
        for (CisternBlockEntity c : stack) {
            v += c.volume;
            heat += c.volume * c.temperature;
        }
        double t = v > 1e-9 ? heat / v : temperature;
        // The column's capacity is one CAPACITY per layer, so a three-layer stack holds 3 m³.
        FluidNode vessel = FluidNode.vessel((int) worldPosition.asLong(), worldPosition.getY(), 1.0,
                CAPACITY * stack.size(), v, t);
        for (CisternBlockEntity c : stack) {
            c.column = vessel;
            c.base = this;
        }
    }

    @Override
    public void attach(dev.differential.core.Installation inst, LongFunction<Member> members) {
        if (stack.isEmpty()) return;
        network = inst.fluid();
    }

    @Override
    public void beforeStep(double dt) {
        // Rain is tested at the block just above the top layer. Each step adds RAIN_RATE × dt at
        // ambient temperature, for example 0.00005 m³ when dt is 0.05.
        if (stack.isEmpty() || network == null || column == null || level == null) return;
        BlockPos top = stack.getLast().worldPosition.above();
        if (level.isRainingAt(top)) network.addExternal(column, RAIN_RATE * dt, ambient());
    }

    @Override
    public void afterStep() {
        pourBackIntoBlocks();
    }

    @Override
    public void syncBeforeRebuild() {
        // This is the same pour-back as after a step. The per-block volumes must hold the column's
        // water before prepare sums them again in a rescan.
        pourBackIntoBlocks();
    }

    /** Apportion the column's level across its layers, each at its own CAPACITY ceiling. */
    private void pourBackIntoBlocks() {
        if (stack.isEmpty() || column == null) return;
        // The column fills from the bottom up. For example, 2.4 m³ in three layers gives 1.0, 1.0
        // and 0.4. Every layer takes the column's single temperature.
        double remaining = column.volume();
        for (CisternBlockEntity c : stack) {
            double v = Math.min(CAPACITY, remaining);
            remaining -= v;
            c.volume = v;
            c.temperature = column.temperature();
            c.showLevel();
            c.setChanged();
        }
    }

    /**
     * Mirror this block's share of the column into its LEVEL state, updating the block only when the
     * shown level changes.
     */
    private void showLevel() {
        if (level == null) return;
        double fill = volume / CAPACITY;
        // 95 % or more shows level 8. Otherwise the rounded value is capped at 7: 0.9 gives 7.2,
        // shown as 7, and 0.05 gives 0.4, shown as 0.
        int shown = fill >= 0.95 ? 8 : Math.min(7, (int) Math.round(fill * 8.0));
        BlockState state = getBlockState();
        if (state.getValue(CisternBlock.LEVEL) != shown) {
            level.setBlock(worldPosition, state.setValue(CisternBlock.LEVEL, shown), Block.UPDATE_CLIENTS);
            level.updateNeighbourForOutputSignal(worldPosition, state.getBlock());
        }
    }

    /** Fill fraction of the column, including external transfers still pending this tick. */
    public double fillFraction() {
        // Returns a value clamped to 0..1, and 0 when both stored water and room are zero.
        double total = storedWater() + room();
        return total > 0.0 ? Math.max(0.0, Math.min(1.0, storedWater() / total)) : 0.0;
    }

    // --- site-water surface (fluid-port bridge + game protocols) ---

    /** The block that owns this column's water node — self if unfused. */
    CisternBlockEntity owner() {
        // This falls back to itself when the base is removed or not attached. Reads and writes
        // then use this block's own volume.
        return base != null && !base.isRemoved() && base.network != null ? base : this;
    }

    public double storedWater() {
        CisternBlockEntity o = owner();
        if (o.network != null && o.column != null) {
            // Pending external flow is counted, so several transfers in one tick cannot together
            // exceed capacity or draw out more than is held.
            return o.column.volume() + o.network.pendingExternal(o.column);
        }
        return volume;
    }

    public double room() {
        CisternBlockEntity o = owner();
        if (o.network != null && o.column != null) return o.column.capacity() - storedWater();
        return CAPACITY - volume;
    }

    /** Add water, volume-weighted at its own temperature. Returns what was accepted. */
    public double addWater(double m3, double kelvin) {
        // Accepts at most the current room. Negative or zero requests add nothing.
        double v = Math.max(0.0, Math.min(m3, room()));
        if (v <= 0.0) return 0.0;
        CisternBlockEntity o = owner();
        if (o.network != null && o.column != null) {
            o.network.addExternal(o.column, v, kelvin);
        } else {
            // volume + v is positive here, because v > 0 was checked above.
            temperature = (volume * temperature + v * kelvin) / (volume + v);
            volume += v;
            changedByHand();
        }
        return v;
    }

    /** Remove up to {@code m3}; returns the amount actually taken. */
    public double takeWater(double m3) {
        double v = Math.max(0.0, Math.min(m3, storedWater()));
        if (v <= 0.0) return 0.0;
        CisternBlockEntity o = owner();
        if (o.network != null && o.column != null) {
            o.network.addExternal(o.column, -v, 0.0);
        } else {
            // Outside a network, a withdrawal leaves the stored temperature unchanged.
            volume -= v;
            changedByHand();
        }
        return v;
    }

    public double waterTemperature() {
        CisternBlockEntity o = owner();
        return o.column != null && o.network != null ? o.column.temperature() : temperature;
    }

    /** Refresh the shown level and persist after a local edit outside any network, then ask for a rebuild. */
    private void changedByHand() {
        showLevel();
        setChanged();
        requestRebuild();
    }

    /** Add water at the site's ambient temperature. Returns what was accepted. */
    public double addSiteWater(double m3) {
        return addWater(m3, ambient());
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putDouble(KEY + "v", volume);
        if (!Double.isNaN(temperature)) output.putDouble(KEY + "t", temperature);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The saved volume and temperature are read back through a FluidNode, using the same key
        // prefix.
        FluidNode check = FluidNode.vessel(0, 0.0, 1.0, 1.0, 0.0, 288.0);
        check.load(ValueState.reader(input), KEY);
        volume = check.volume();
        double t = ValueState.reader(input).getDouble(KEY + "t", Double.NaN);
        // An absent "t" key keeps the temperature unresolved, so initialise supplies the ambient.
        temperature = Double.isNaN(t) ? Double.NaN : check.temperature();
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        FluidNode c = column;
        double cap = c != null ? c.capacity() : CAPACITY;
        SurveyReading r = SurveyReading.measure(waterTemperature(), grade, worldPosition.asLong());
        out.accept(Component.translatable("message.differential.field_kit.cistern",
                String.format("%.2f", storedWater()), String.format("%.0f", cap),
                Readouts.est(r), Readouts.unc(r),
                String.format("%.1f", c != null ? c.head() : worldPosition.getY() + volume)));
        double fill = fillFraction();
        if (fill >= 0.95) {
            out.accept(Component.translatable("message.differential.field_kit.cistern_full"));
        } else if (fill <= 1.0e-6) {
            out.accept(Component.translatable("message.differential.field_kit.cistern_empty"));
        } else {
            out.accept(Component.translatable("message.differential.field_kit.cistern_partial",
                    fmt(fill * 100.0)));
        }
        CisternBlockEntity o = owner();
        if (o.network != null && !o.stack.isEmpty()
                && level.isRainingAt(o.stack.getLast().worldPosition.above())) {
            out.accept(Component.translatable("message.differential.field_kit.cistern_rain"));
        }
    }
}
