package dev.differential.mod.block.mfg;

import dev.differential.core.diag.DiagnosticCode;
import dev.differential.core.diag.DiagnosticSink;
import dev.differential.core.env.EnvironmentModel;
import dev.differential.core.env.SurveyReading;
import dev.differential.core.mfg.ProcessBatch;
import dev.differential.core.state.MapState;
import dev.differential.core.thermal.ThermalNetwork;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.mod.Differential;
import dev.differential.mod.block.MemberBlockEntity;
import dev.differential.mod.sim.EnvironmentSampler;
import dev.differential.mod.sim.Readouts;
import dev.differential.mod.sim.ValueState;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * State for one {@link KilnBlock}: its thermal node, its batch, and the two
 * item slots.
 *
 * <p>Anything baked inside is held to the thermal window its recipe names and
 * graded fine, sound, or flawed by the batch.
 */
public final class KilnBlockEntity extends MemberBlockEntity {

	/** Heat capacity of the kiln's node. */
	public static final double HEAT_CAPACITY = 1500.0;

	/** Thermal contact to anything it stands beside. */
	public static final double CONTACT = 50.0;

	/** Conductance to the ambient reservoir. */
	public static final double INSULATION = 8.0;

	/** How many items a kiln takes at once. */
	public static final int BATCH = 16;

	private static final String NODE = "node.";
	private static final String BATCH_KEY = "batch.";

	private @Nullable ThermalNode node;

	/** What is baking, if anything. */
	private ItemStack input = ItemStack.EMPTY;

	/** What finished baking and is waiting to be taken or hopped out. */
	private ItemStack output = ItemStack.EMPTY;

	private @Nullable ProcessBatch batch;
	private final DiagnosticSink diagnostics = new DiagnosticSink();

	private double lastDt;

	public KilnBlockEntity(BlockPos pos, BlockState state) {
		super(Differential.KILN_BLOCK_ENTITY.get(), pos, state);
	}

	private ThermalNode newNode(double kelvin) {
		// The cast keeps only the low 32 bits of the packed position, so two positions can share a
		// node id. The sky reservoir uses the same id.
		return ThermalNode.mass((int) worldPosition.asLong(), HEAT_CAPACITY, kelvin);
	}

	// ── Actor lifecycle ────────────────────────────────────────────────────

	@Override
	protected void initialise(ServerLevel level) {
		if (node == null) {
			// Only a kiln with no saved node starts at local ambient. A kiln loaded from disk
			// keeps its saved temperature.
			node = newNode(EnvironmentModel.ambientKelvin(EnvironmentSampler.sample(level, worldPosition)));
		}
	}

	@Override
	public ThermalNode node() {
		if (node == null) {
			// node() is usable only after initialise or a load that found a temperature.
			throw new IllegalStateException("kiln at " + worldPosition + " used before it loaded");
		}
		return node;
	}

	@Override
	public double contactConductance() {
		return CONTACT;
	}

	@Override
	public void coupleSurroundings(ThermalNetwork net) {
		if (level == null) return;

		double ambient = EnvironmentModel.ambientKelvin(EnvironmentSampler.sample(level, worldPosition));
		// The reservoir's temperature is sampled again at each coupling, so ambient changes reach
		// the kiln through INSULATION.
		ThermalNode sky = net.add(ThermalNode.reservoir((int) worldPosition.asLong(), ambient));
		net.link(node(), sky, INSULATION);
	}

	@Override
	public void beforeStep(double dt) {
		// afterStep takes no dt, so the step length is kept here for the batch.
		lastDt = dt;
	}

	@Override
	public void afterStep() {
		double t = node().temperature();

		// Cleared each step so a report shows only what held on the latest step.
		diagnostics.clear();

		if (batch != null) {
			batch.tick(lastDt, t);

			// The window is checked after tick at the same temperature, so the diagnostics
			// describe the step just graded.
			if (t > batch.window().high()) {
				diagnostics.report(DiagnosticCode.KILN_HOT, t);
			} else if (t < batch.window().low()) {
				diagnostics.report(DiagnosticCode.KILN_COLD, t);
			}

			if (batch.done()) finish();
		}

		// Push finished output into a container below.
		eject();

		showGlow(t);
		setChanged();
	}

	/** Converts the input to a graded product when the batch completes. */
	private void finish() {
		// Output is set only if the input still has a recipe. Input and batch are cleared either
		// way.
		KilnRecipes.Recipe recipe = KilnRecipes.forInput(input);

		if (recipe != null && batch != null) {
			output = recipe.product(batch.grade(), input.getCount());
		}

		input = ItemStack.EMPTY;
		batch = null;
	}

	/** Feeds the finished load into whatever sits below, as a hopper would. */
	private void eject() {
		if (output.isEmpty() || level == null) return;

		Container below = HopperBlockEntity.getContainerAt(level, worldPosition.below());

		if (below != null) {
			// addItem returns what did not fit, so a partial transfer leaves the rest to be pushed
			// on a later step.
			output = HopperBlockEntity.addItem(null, below, output, Direction.UP);
		}
	}

	/** Mirrors the kiln's temperature into the block's glow level. */
	private void showGlow(double kelvin) {
		if (level == null) return;

		int glow = KilnBlock.glowFor(kelvin);
		BlockState state = getBlockState();

		// The block is only set when the glow level changes, to avoid an update every step.
		if (state.getValue(KilnBlock.GLOW) != glow) {
			level.setBlock(worldPosition, state.setValue(KilnBlock.GLOW, glow), Block.UPDATE_CLIENTS);
		}
	}

	// ── Items ──────────────────────────────────────────────────────────────

	/**
	 * Takes as much of {@code held} as fits in the batch. Returns whether
	 * anything went in.
	 */
	public boolean insert(ItemStack held, Player player) {
		KilnRecipes.Recipe recipe = KilnRecipes.forInput(held);

		// Nothing goes in while finished output waits, so a new load never mixes with a done one.
		if (recipe == null || !output.isEmpty()) return false;

		// A kiln bakes one thing at a time, and only tops up a batch not yet started.
		if (!input.isEmpty() && (!ItemStack.isSameItemSameComponents(input, held) || batch == null || batch.started())) {
			return false;
		}

		// At most BATCH items. For example, 10 inside and 20 held gives room 6, so 6 move.
		int room = BATCH - input.getCount();
		int moved = Math.min(room, held.getCount());

		if (moved <= 0) return false;

		if (input.isEmpty()) {
			// The copy is taken before held is consumed, so it holds the moved count.
			input = held.copyWithCount(moved);
			// Only the first items start a batch. A top-up keeps the existing batch and its state.
			batch = new ProcessBatch(recipe.window());
		} else {
			input.grow(moved);
		}

		held.consume(moved, player);
		setChanged();
		return true;
	}

	/** Empties the finished output, or the raw input if nothing finished. */
	public void takeAll(Player player) {
		// Finished output is taken first. Taking raw input discards its batch and all progress.
		if (!output.isEmpty()) {
			player.getInventory().placeItemBackInInventory(output);
			output = ItemStack.EMPTY;
		} else if (!input.isEmpty()) {
			player.getInventory().placeItemBackInInventory(input);
			input = ItemStack.EMPTY;
			batch = null;
		}
		setChanged();
	}

	// ── Persistence and lifecycle ──────────────────────────────────────────

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		super.preRemoveSideEffects(pos, state);

		if (level == null) return;

		Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), input);
		Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), output);
		input = ItemStack.EMPTY;
		output = ItemStack.EMPTY;
	}

	@Override
	protected void saveAdditional(ValueOutput out) {
		super.saveAdditional(out);

		// No node means no temperature is saved, and the NaN default on load leaves node null for
		// initialise.
		if (node != null) node.save(ValueState.writer(out), NODE);

		out.store("input", ItemStack.OPTIONAL_CODEC, input);
		out.store("output", ItemStack.OPTIONAL_CODEC, output);

		if (batch != null) {
			MapState s = new MapState();
			batch.save(s, "");
			s.copyTo(ValueState.writer(out), BATCH_KEY);
		}
	}

	@Override
	protected void loadAdditional(ValueInput in) {
		super.loadAdditional(in);

		// Only the temperature is read back. The node is rebuilt with HEAT_CAPACITY, not with any
		// saved value.
		double t = ValueState.reader(in).getDouble(NODE + "t", Double.NaN);
		if (!Double.isNaN(t)) node = newNode(t);

		input = in.read("input", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
		output = in.read("output", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);

		KilnRecipes.Recipe recipe = KilnRecipes.forInput(input);
		// The batch is rebuilt from the input's recipe before its state is loaded. An empty or
		// unbakeable input leaves no batch, even if batch data was saved.
		batch = recipe == null ? null : new ProcessBatch(recipe.window());
		if (batch != null) batch.load(ValueState.reader(in), BATCH_KEY);
	}

	// ── Survey ─────────────────────────────────────────────────────────────

	@Override
	public void report(ServerLevel level, Consumer<Component> out, int grade) {
		SurveyReading r = SurveyReading.measure(node().temperature(), grade, worldPosition.asLong());
		out.accept(Component.translatable(
			"message.differential.field_kit.kiln",
			Readouts.est(r),
			Readouts.unc(r),
			Readouts.celsius(r)
		));

		// A batch takes precedence over output, and output over the empty message.
		if (batch != null) {
			out.accept(Component.translatable(
				"message.differential.field_kit.kiln_batch",
				input.getCount(),
				input.getHoverName(),
				fmt(batch.window().low()),
				fmt(batch.window().high()),
				fmt(batch.progress() * 100.0),
				Component.translatable("grade.differential." + batch.grade().name().toLowerCase()).withStyle(gradeStyle(batch.grade()))
			));
		} else if (!output.isEmpty()) {
			out.accept(Component.translatable(
				"message.differential.field_kit.kiln_done",
				output.getCount(),
				output.getHoverName()
			));
		} else {
			out.accept(Component.translatable("message.differential.field_kit.kiln_empty"));
		}

		sendDiagnostics(diagnostics, out);
	}

	/**
	 * The switch has no default, so adding a grade fails to compile until it is styled here.
	 */
	private static ChatFormatting gradeStyle(ProcessBatch.Grade g) {
		return switch (g) {
			case FLAWED -> ChatFormatting.RED;
			case SOUND -> ChatFormatting.GREEN;
			case FINE -> ChatFormatting.AQUA;
		};
	}
}
