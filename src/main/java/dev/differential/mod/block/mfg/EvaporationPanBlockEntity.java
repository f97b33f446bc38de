/*
 * Runs a pan that turns water into salt as a heated machine. After each network step the
 * evaporator advances against the pan's node using the last step length. The salt it yields joins
 * a held count that is offered to eject, and whatever eject hands back stays held until a player
 * takes it or the block is removed. The blockstate mirrors the water level and whether the pan is
 * boiling.
 */
package dev.differential.mod.block.mfg;

import dev.differential.core.mfg.Evaporator;
import dev.differential.core.state.MapState;
import dev.differential.mod.Differential;
import dev.differential.mod.block.HeatedMachineBlockEntity;
import dev.differential.mod.sim.ValueState;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Evaporates water into salt on the thermal network.
 *
 * <p>The pan's {@link Evaporator} runs after each network step against the
 * pan's node; the salt it yields is ejected or held until taken.
 */
public final class EvaporationPanBlockEntity extends HeatedMachineBlockEntity {

	private static final String KEY = "pan.";

	private final Evaporator evaporator = new Evaporator();
	private int salt;

	public EvaporationPanBlockEntity(BlockPos pos, BlockState state) {
		super(Differential.EVAPORATION_PAN_BLOCK_ENTITY.get(), pos, state);
	}

	@Override
	protected double heatCapacity() {
		return 2000.0;
	}

	@Override
	protected double insulation() {
		return 12.0;
	}

	@Override
	public void afterStep() {
		// Before the pan has a network the evaporator is not advanced, but any held salt is still
		// offered to eject.
		if (network != null) {
			evaporator.afterStep(lastDt, network, node());
		}

		salt += evaporator.takeSalt();

		if (salt > 0) {
			ItemStack rest = eject(new ItemStack(Differential.SALT.get(), salt));
			// Salt that eject could not place stays counted, so it is offered again on the next
			// step.
			salt = rest.getCount();
		}

		showState();
		setChanged();
	}

	// ── Presentation ────────────────────────────────────────────────────────

	/**
	 * Mirrors the water level and boiling state into the blockstate.
	 */
	private void showState() {
		if (level == null) return;

		// The tiny offset stops float drift from bumping the level up: water 2.0000000001 shows 2,
		// not 3, while 2.3 shows 3.
		int water = (int) Math.ceil(evaporator.water() - 1.0e-6);
		boolean boiling = evaporator.rate() > 0.0;
		BlockState s = getBlockState();

		// Returning early when nothing changed avoids a block update and client sync on every
		// step.
		if (s.getValue(EvaporationPanBlock.WATER) == water && s.getValue(EvaporationPanBlock.BOILING) == boiling) {
			return;
		}

		level.setBlock(worldPosition,
			s.setValue(EvaporationPanBlock.WATER, water).setValue(EvaporationPanBlock.BOILING, boiling),
			Block.UPDATE_CLIENTS);
	}

	// ── Player interaction ──────────────────────────────────────────────────

	/** Pours one bucket into the pan. Returns whether the pan could take it. */
	boolean addBucket() {
		// The threshold sits just under 1.0, so free space of 0.9999999999 left by float drift
		// still takes a bucket.
		if (Evaporator.CAPACITY - evaporator.water() < 0.999999999) return false;
		evaporator.addWater(1.0);

		showState();
		setChanged();
		return true;
	}

	/** Hands the collected salt to {@code player}. */
	void takeSalt(Player player) {
		if (salt <= 0) return;

		player.getInventory().placeItemBackInInventory(new ItemStack(Differential.SALT.get(), salt));
		salt = 0;
		setChanged();
	}

	// ── Persistence and lifecycle ───────────────────────────────────────────

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		super.preRemoveSideEffects(pos, state);

		if (salt > 0) drop(new ItemStack(Differential.SALT.get(), salt));

		// Zeroing after the drop keeps a repeated removal call from dropping the salt twice.
		salt = 0;
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);

		MapState s = new MapState();
		// The evaporator writes unprefixed keys into a scratch map, and copyTo adds the prefix
		// that loadAdditional reads back under.
		evaporator.save(s, "");
		s.copyTo(ValueState.writer(output), KEY);

		output.putInt(KEY + "salt", salt);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		evaporator.load(ValueState.reader(input), KEY);
		// The stored count is clamped to 0..64, so a stored 100 loads as 64 and a negative or
		// missing value as 0.
		salt = Math.max(0, Math.min(64, input.getIntOr(KEY + "salt", 0)));
	}

	@Override
	public void report(ServerLevel level, Consumer<Component> out, int grade) {
		reportTemperature(out, grade, "message.differential.field_kit.pan");
		out.accept(Component.translatable("message.differential.field_kit.pan_state",
			String.format("%.2f", evaporator.water()),
			String.format("%.1f", evaporator.rate() * 1000.0),
			salt));

		// This warns only when there is water and the node is below the evaporator's boiling
		// point.
		if (evaporator.water() > 0.0 && node().temperature() < Evaporator.BOILING) {
			out.accept(Component.translatable("message.differential.field_kit.pan_cold"));
		}
	}
}
