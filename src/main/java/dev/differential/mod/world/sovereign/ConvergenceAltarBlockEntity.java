/*
 * Records which of the six trophies have been offered as bits of an int, and after the sixth runs
 * a timed ritual that ends by spawning a Sovereign. offer sets the bits, consumes the item and
 * mirrors the count into the block's OFFERINGS property; when the count reaches six it sets the
 * ritual clock to 1 and stores the pedestal angle. serverTick then advances that clock once per
 * call, playing effects at fixed ticks, and at RITUAL_TICKS resets the offerings and clock before
 * spawning the boss. The three fields are saved and loaded so a ritual in progress resumes from
 * its clock, and removing the block drops every offered trophy.
 */
package dev.differential.mod.world.sovereign;

import dev.differential.mod.world.SovereignRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Collects the six trophies; once all are offered it runs a timed ritual that ends by summoning
 * the Sovereign above the altar.
 */
public final class ConvergenceAltarBlockEntity extends BlockEntity {

    /**
     * Length of the ritual in ticks: serverTick finishes when its clock reaches this value, and
     * the sigils and ray lifetimes are measured against it.
     */
    public static final int RITUAL_TICKS = 110;

    /** Bit i set = trophy i received. */
    private int offered;
    /** Ritual clock; 0 = dormant. */
    private int ritual;
    /**
     * Orientation of the pedestal hexagon in radians; offer overwrites it with pedestalAngle's
     * choice when the ritual starts, so every ritual ray uses the same layout as the offering
     * tethers.
     */
    private float angle = -Mth.HALF_PI;

    public ConvergenceAltarBlockEntity(final BlockPos pos, final BlockState state) {
        super(SovereignRegistry.CONVERGENCE_ALTAR_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Linear scan returning the position of the first trophy the stack matches, or -1 if none;
     * that position is the trophy's bit in offered and its pedestal number.
     */
    public static int trophyIndex(final ItemStack stack) {
        final List<Item> trophies = SovereignRegistry.trophies();
        for (int i = 0; i < trophies.size(); i++) {
            if (stack.is(trophies.get(i))) return i;
        }
        return -1;
    }

    // ===== offering ==============================================================================

    void offer(final ServerLevel level, final ItemStack stack, final Player player) {
        final int i = trophyIndex(stack);
        // Non-trophy items are ignored without a message, and nothing is accepted while the ritual
        // clock runs, so the mask cannot change mid-ritual.
        if (i < 0) return;
        if (ritual > 0) return;
        // Duplicate check on the trophy's bit: with offered = 0b000101 and i = 2 the AND is
        // non-zero, so the same trophy is refused.
        if ((offered & (1 << i)) != 0) {
            player.sendOverlayMessage(Component.translatable("message.differential.altar.already", stack.getHoverName()));
            return;
        }
        // Offerings are refused while any Sovereign is within 64 blocks of the altar's box.
        if (!level.getEntitiesOfClass(Sovereign.class, new AABB(worldPosition).inflate(64)).isEmpty()) {
            player.sendOverlayMessage(Component.translatable("message.differential.altar.busy"));
            return;
        }
        offered |= 1 << i;
        // The name is taken before consume, which shrinks the stack and can leave it empty.
        final Component name = stack.getHoverName();
        stack.consume(1, player);
        // Number of set bits equals the number of distinct trophies offered, because duplicates
        // were rejected above.
        final int count = Integer.bitCount(offered);
        level.setBlock(worldPosition, getBlockState().setValue(ConvergenceAltarBlock.OFFERINGS, count), Block.UPDATE_ALL);
        setChanged();

        // Tethers run from pedestal i to a point 0.4 above the altar's centre.
        final float a = pedestalAngle(level);
        final Vec3 top = Vec3.atCenterOf(worldPosition).add(0, 0.4, 0);
        VfxRay.between(level, pedestal(a, i), top, VfxRay.Style.TETHER, 0.1F, 30);
        level.sendParticles(SovereignRegistry.STRING_SPARK.get(), top.x, top.y + 0.3, top.z, 20, 0.3, 0.3, 0.3, 0.08);
        // Pitch rises 0.1 per offering: 0.7 for the first, 1.2 for the sixth.
        level.playSound(null, worldPosition, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 1.5F, 0.6F + count * 0.1F);
        player.sendOverlayMessage(Component.translatable("message.differential.altar.offered", name, count));

        // Setting the clock to 1 makes serverTick's first pass see t = 1, which triggers the
        // opening sigils and the first pedestal ray.
        if (count == 6) {
            ritual = 1;
            angle = a;
            for (final ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, new AABB(worldPosition).inflate(48))) {
                p.sendSystemMessage(Component.translatable("message.differential.altar.ritual")
                        .withStyle(ChatFormatting.DARK_PURPLE));
            }
        }
    }

    /**
     * While the ritual runs, only an overlay is shown; otherwise a chat message gives the offered
     * count and a comma-separated list of the trophies whose bits are still clear.
     */
    void describe(final Player player) {
        if (ritual > 0) {
            player.sendOverlayMessage(Component.translatable("message.differential.altar.ritual"));
            return;
        }
        final List<Item> trophies = SovereignRegistry.trophies();
        final MutableComponent missing = Component.empty();
        boolean first = true;
        for (int i = 0; i < trophies.size(); i++) {
            if ((offered & (1 << i)) == 0) {
                // The separator goes only between names, so a single missing trophy appears with
                // no comma.
                if (!first) missing.append(", ");
                missing.append(trophies.get(i).getDefaultInstance().getHoverName());
                first = false;
            }
        }
        player.sendSystemMessage(Component.translatable("message.differential.altar.wants",
                Integer.bitCount(offered), missing));
    }

    // =======================================================================================
    // The ritual: 110 ticks, ending in the summon.
    // =======================================================================================

    void serverTick(final ServerLevel level) {
        // A clock of 0 means dormant, so nothing runs until offer starts the ritual.
        if (ritual <= 0) return;
        // t is the clock before the increment, so the first active tick has t = 1 and the last has
        // t = RITUAL_TICKS.
        final int t = ritual++;
        final Vec3 top = Vec3.atCenterOf(worldPosition).add(0, 0.4, 0);
        final Vec3 heart = top.add(0, 4.5, 0);

        // Two sigils appear on the first tick, one 3 blocks below the altar's base and one 1 block
        // above it, each lasting the full ritual.
        if (t == 1) {
            VfxSigil.spawn(level, Vec3.atBottomCenterOf(worldPosition).add(0, -3, 0), 8, VfxSigil.Style.RITUAL, RITUAL_TICKS);
            VfxSigil.spawn(level, Vec3.atBottomCenterOf(worldPosition).add(0, 1, 0), 1.6F, VfxSigil.Style.SUMMON, RITUAL_TICKS);
            level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 3.0F, 0.5F);
        }
        // One ray per pedestal: pedestal i lights up at t = 10×i + 1.
        if (t <= 51 && (t % 10) == 1) {
            // Integer division gives the pedestal index: t = 1 → 0, 11 → 1, … 51 → 5. The lifetime
            // RITUAL_TICKS − t + 4 makes every ray end at tick 114, four ticks after the summon;
            // for t = 51 that is 63 ticks.
            final int i = t / 10;
            VfxRay.between(level, pedestal(angle, i), heart, VfxRay.Style.SEVERANCE, 0.18F, RITUAL_TICKS - t + 4);
            level.playSound(null, worldPosition, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 2.0F, 0.5F + i * 0.12F);
        }
        // Ray from the altar top up to the summoning point.
        if (t == 60) VfxRay.between(level, top, heart, VfxRay.Style.GRADIENT, 0.3F, 54);
        // Every third tick, four motes start at random angles on a 3.5-block ring around the
        // summoning point, with up to 1 block of vertical jitter. With a count of 0, the offset
        // arguments act as a direction, (−cos, 0, −sin), so each mote moves inward toward the
        // centre at speed 0.12.
        if (t % 3 == 0) {
            for (int k = 0; k < 4; k++) {
                final double a = level.getRandom().nextDouble() * Math.PI * 2;
                final double r = 3.5;
                level.sendParticles(SovereignRegistry.VOID_MOTE.get(),
                        heart.x + Math.cos(a) * r, heart.y + (level.getRandom().nextDouble() - 0.5) * 2, heart.z + Math.sin(a) * r,
                        0, -Math.cos(a), 0, -Math.sin(a), 0.12);
            }
        }
        // At tick 90 a visual-only lightning bolt strikes at the summoning point's x and z but at
        // the altar top's height.
        if (t == 90) {
            final LightningBolt flash = EntityType.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
            if (flash != null) {
                flash.snapTo(heart.x, top.y, heart.z);
                flash.setVisualOnly(true);
                level.addFreshEntity(flash);
            }
            level.playSound(null, worldPosition, SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 2.0F, 0.7F);
        }
        if (t >= RITUAL_TICKS) {
            // State is cleared before the boss is created, so the altar returns to dormant with no
            // offerings even if creation returns null.
            ritual = 0;
            offered = 0;
            level.setBlock(worldPosition, getBlockState().setValue(ConvergenceAltarBlock.OFFERINGS, 0), Block.UPDATE_ALL);
            setChanged();

            final Sovereign boss = SovereignRegistry.SOVEREIGN.get().create(level, EntitySpawnReason.TRIGGERED);
            if (boss == null) return;
            // Spawn slightly below the summoning point.
            boss.snapTo(heart.x, heart.y - 1.8, heart.z, level.getRandom().nextFloat() * 360, 0);
            // Spawn setup uses the local difficulty at the altar's position.
            boss.finalizeSpawn(level, level.getCurrentDifficultyAt(worldPosition),
                    EntitySpawnReason.TRIGGERED, null);
            // The boss receives the altar's position and the pedestal angle used in the ritual.
            boss.setHome(worldPosition, angle);
            level.addFreshEntity(boss);
            level.sendParticles(SovereignRegistry.VOID_MOTE.get(), heart.x, heart.y, heart.z, 120, 1.2, 1.6, 1.2, 0.15);
            level.sendParticles(SovereignRegistry.MASK_SHARD.get(), heart.x, heart.y, heart.z, 10, 0.6, 0.6, 0.6, 0.05);
            level.playSound(null, worldPosition, SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 2.0F, 0.7F);
            // Every player within 64 blocks gets the awakening overlay naming the boss.
            for (final ServerPlayer p : level.getEntitiesOfClass(ServerPlayer.class, new AABB(worldPosition).inflate(64))) {
                p.sendOverlayMessage(Component.translatable("message.differential.summon.awakens", boss.getDisplayName()));
            }
        }
    }

    /** Picks the hexagon orientation whose pedestal spots hold the most non-air blocks. */
    private float pedestalAngle(final ServerLevel level) {
        // Two candidates are tried: −π/2 and 0. A starting count of −1 guarantees the first is
        // accepted even with no blocks; because the comparison is strict, a tie keeps −π/2. Blocks
        // are tested at the altar's own Y, not at the pedestal's raised height.
        float best = -Mth.HALF_PI;
        int bestCount = -1;
        for (final float a : new float[]{-Mth.HALF_PI, 0.0F}) {
            int n = 0;
            for (int i = 0; i < 6; i++) {
                final Vec3 p = pedestal(a, i);
                if (!level.getBlockState(BlockPos.containing(p.x, worldPosition.getY(), p.z)).isAir()) n++;
            }
            if (n > bestCount) {
                best = a;
                bestCount = n;
            }
        }
        return best;
    }

    private Vec3 pedestal(final float base, final int i) {
        // Pedestals are spaced 60° apart on a 9.6-block circle around the block centre, 1.05 above
        // its base; with base −π/2 and i = 0 the point is (x + 0.5, y + 1.05, z + 0.5 − 9.6).
        final double a = base + i * Math.PI / 3;
        return new Vec3(worldPosition.getX() + 0.5 + 9.6 * Math.cos(a), worldPosition.getY() + 1.05,
                worldPosition.getZ() + 0.5 + 9.6 * Math.sin(a));
    }

    // ===== persistence ===========================================================================

    @Override
    public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Without a level nothing drops, and offered is left unchanged.
        if (level == null) return;
        final List<Item> trophies = SovereignRegistry.trophies();
        for (int i = 0; i < trophies.size(); i++) {
            if ((offered & (1 << i)) != 0) {
                // One item of each offered trophy drops one block above the altar.
                Containers.dropItemStack(level, pos.getX(), pos.getY() + 1, pos.getZ(), new ItemStack(trophies.get(i)));
            }
        }
        // Clearing the mask means a repeated call drops nothing more.
        offered = 0;
    }

    @Override
    protected void saveAdditional(final ValueOutput out) {
        super.saveAdditional(out);
        out.putInt("offered", offered);
        out.putInt("ritual", ritual);
        out.putFloat("angle", angle);
    }

    @Override
    protected void loadAdditional(final ValueInput in) {
        super.loadAdditional(in);
        // Defaults match the field initialisers, so missing keys load as a dormant altar with the
        // default orientation.
        offered = in.getIntOr("offered", 0);
        ritual = in.getIntOr("ritual", 0);
        angle = in.getFloatOr("angle", -Mth.HALF_PI);
    }
}
