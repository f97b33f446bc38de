/*
 * Defines a stay-at-home trader with two kinds that differ in trade pool, freezing and voice
 * pitch. On spawn it records its block position as home, restricts itself to 20 blocks around it
 * and becomes persistent. home is saved and read back, and the restriction is reapplied after
 * load. Interaction opens the trading screen on the server when offers exist. updateTrades builds
 * offers from the kind's pool: its first two trades plus up to five of the rest in shuffled order.
 */
package dev.differential.mod.world.mob;

import dev.differential.mod.Differential;
import dev.differential.mod.world.ThermoMobs;
import dev.differential.mod.world.Thermocline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.InteractGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.LookAtTradingPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.TradeWithPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** A persistent trader that stays near its spawn point. Emberkin and Rimefolk each carry a themed pool of
 * offers: the first two are always sold, plus up to five more drawn at random. Rimefolk cannot freeze. */
public final class Dweller extends AbstractVillager {

    public enum Kind { EMBERKIN, RIMEFOLK }

    /**
     * Not written to save data here, so its value comes only from the constructor argument.
     */
    private final Kind kind;
    /**
     * Null until finalizeSpawn runs or a saved home is read.
     */
    private @Nullable BlockPos home;

    public Dweller(EntityType<? extends Dweller> type, Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24)
                .add(Attributes.MOVEMENT_SPEED, 0.5D)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Trading, fleeing monsters, panic and facing the trading player share
        // top priority after floating, and returning home ranks above strolling.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new TradeWithPlayerGoal(this));
        // Flees monsters within 8 blocks, using speed modifier 0.5 when far and 0.6 when close.
        goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Monster.class, 8.0F, 0.5D, 0.6D));
        goalSelector.addGoal(1, new PanicGoal(this, 0.6D));
        goalSelector.addGoal(1, new LookAtTradingPlayerGoal(this));
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 0.4D));
        goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 0.35D));
        goalSelector.addGoal(9, new InteractGoal(this, Player.class, 3.0F, 1.0F));
        goalSelector.addGoal(10, new LookAtPlayerGoal(this, Mob.class, 8.0F));
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, @Nullable SpawnGroupData spawnData) {
        // Home is the block the trader occupies when finalized; readAdditionalSaveData restores it
        // on later loads.
        this.home = blockPosition();
        // Restricts wandering to a radius of 20 around home, which MoveTowardsRestrictionGoal
        // enforces.
        setHomeTo(this.home, 20);
        setPersistenceRequired();
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // A dead trader, one already trading or a baby falls back to default handling.
        if (!isAlive() || isTrading() || isBaby()) {
            return super.mobInteract(player, hand);
        }
        if (hand == InteractionHand.MAIN_HAND) {
            // Counts the talk stat only for the main hand.
            player.awardStat(Stats.TALKED_TO_VILLAGER);
        }
        if (!level().isClientSide()) {
            // With no offers the click is consumed but no screen opens.
            if (getOffers().isEmpty()) {
                return InteractionResult.CONSUME;
            }
            setTradingPlayer(player);
            // The level passed is 1, and showProgressBar returns false, so no level progress
            // appears.
            openTradingScreen(player, getDisplayName(), 1);
        }
        // The client returns SUCCESS without opening anything; the server side handles the screen.
        return InteractionResult.SUCCESS;
    }

    // TRADES

    private record Trade(Supplier<? extends Item> buy, int buyCount, Supplier<? extends Item> sell, int sellCount, int maxUses) { }

    /**
     * Compact factory for the pool tables; t takes the buy item and count, then the sell item and
     * count, then max uses.
     */
    private static Trade t(Supplier<? extends Item> buy, int bc, Supplier<? extends Item> sell, int sc, int uses) {
        return new Trade(buy, bc, sell, sc, uses);
    }

    /**
     * Wraps an already-resolved item so vanilla items fit the same Supplier slots as registered
     * ones; every supplier is only resolved when updateTrades calls get().
     */
    private static Supplier<Item> v(Item item) {
        return () -> item;
    }

    /**
     * Builds a new list on each call, with 11 entries per kind. Order matters because updateTrades
     * always keeps the first two. Any kind other than EMBERKIN gets the second table.
     */
    private List<Trade> pool() {
        if (kind == Kind.EMBERKIN) {
            return List.of(
                    t(Thermocline.GLACITE_SHARD, 4, Thermocline.IGNIUM_SHARD, 5, 12),
                    t(Thermocline.FROSTSILVER_INGOT, 2, Thermocline.SUNSTONE, 3, 10),
                    t(v(Items.PACKED_ICE), 6, Thermocline.IGNIUM_SHARD, 3, 12),
                    t(ThermoMobs.RIMECLAW_PELT, 3, v(Items.EMERALD), 2, 12),
                    t(v(Items.EMERALD), 3, Thermocline.COOLWEAVE_LINING, 1, 6),
                    t(v(Items.EMERALD), 2, Thermocline.SUNSTONE, 2, 10),
                    t(v(Items.EMERALD), 1, () -> Thermocline.EMBER_BLOOM.get().asItem(), 3, 12),
                    t(v(Items.EMERALD), 4, () -> Thermocline.IGNIUM_PLATE.get().asItem(), 1, 3),
                    t(v(Items.EMERALD), 1, () -> Thermocline.CINDERSTONE.bricks().get().asItem(), 16, 16),
                    t(v(Items.EMERALD), 6, Thermocline.GRADITE_INGOT, 1, 4),
                    t(v(Items.EMERALD), 5, () -> Differential.IGNIS_ESSENCE.get(), 2, 6)
            );
        }
        return List.of(
                t(Thermocline.IGNIUM_SHARD, 4, Thermocline.GLACITE_SHARD, 5, 12),
                t(Thermocline.SUNSTONE, 2, Thermocline.FROSTSILVER_INGOT, 2, 10),
                t(v(Items.MAGMA_BLOCK), 4, Thermocline.GLACITE_SHARD, 3, 12),
                t(v(Items.BLAZE_POWDER), 4, v(Items.EMERALD), 2, 12),
                t(v(Items.EMERALD), 3, Thermocline.WARMWEAVE_LINING, 1, 6),
                t(v(Items.EMERALD), 3, Thermocline.FROSTSILVER_INGOT, 2, 10),
                t(v(Items.EMERALD), 1, () -> Thermocline.FROSTBELL.get().asItem(), 3, 12),
                t(v(Items.EMERALD), 4, () -> Thermocline.GLACITE_PLATE.get().asItem(), 1, 3),
                t(v(Items.EMERALD), 1, () -> Thermocline.FROSTPINE.log().get().asItem(), 8, 16),
                t(v(Items.EMERALD), 2, ThermoMobs.RIMECLAW_PELT, 3, 10),
                t(v(Items.EMERALD), 5, () -> Differential.GLACIES_ESSENCE.get(), 2, 6)
        );
    }

    @Override
    protected void updateTrades(ServerLevel level) {
        MerchantOffers offers = getOffers();
        // The pool needs at least two entries, or the subList calls below throw.
        List<Trade> pool = new ArrayList<>(pool());
        // Two staple offers are always present; up to five more are drawn at random from the rest.
        List<Trade> chosen = new ArrayList<>(pool.subList(0, 2));
        // The nine trades after the two staples, copied so they can be shuffled.
        List<Trade> rest = new ArrayList<>(pool.subList(2, pool.size()));
        // Seeding from the entity's random source makes the draw follow that source.
        Collections.shuffle(rest, new Random(random.nextLong()));
        // With nine left, five are taken, so each trader ends up with seven offers.
        chosen.addAll(rest.subList(0, Math.min(5, rest.size())));
        // Offers are appended to whatever getOffers already holds.
        for (Trade tr : chosen) {
            // Arguments: a single cost with no second cost, the result stack, max uses, 3 villager
            // XP and a price multiplier of 0.05.
            offers.add(new MerchantOffer(
                    new ItemCost(tr.buy().get(), tr.buyCount()),
                    Optional.empty(),
                    new ItemStack(tr.sell().get(), tr.sellCount()),
                    tr.maxUses(),
                    3,
                    0.05F
            ));
        }
    }

    @Override
    protected void rewardTradeXp(MerchantOffer offer) {
        // Only on the server and only for offers flagged to reward XP; drops 3 to 5 experience
        // half a block above the feet.
        if (offer.shouldRewardExp() && level() instanceof ServerLevel server) {
            ExperienceOrb.award(server, position().add(0, 0.5, 0), 3 + random.nextInt(3));
        }
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // Null offspring means traders never breed.
        return null;
    }

    @Override
    public boolean showProgressBar() {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distSqr) {
        // Never despawns by distance, matching setPersistenceRequired.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Writes the home key only when home is non-null.
        output.storeNullable("home", BlockPos.CODEC, home);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing key leaves home null, and then no restriction is applied.
        this.home = input.read("home", BlockPos.CODEC).orElse(null);
        if (home != null) {
            // finalizeSpawn does not run on load, so the 20-block restriction is set again here.
            setHomeTo(home, 20);
        }
    }

    /**
     * Only Rimefolk are immune to freezing.
     */
    @Override public boolean canFreeze() { return kind != Kind.RIMEFOLK; }
    @Override public boolean isSensitiveToWater() { return false; }

    @Override protected SoundEvent getAmbientSound() { return isTrading() ? SoundEvents.WANDERING_TRADER_TRADE : SoundEvents.WANDERING_TRADER_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.WANDERING_TRADER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.WANDERING_TRADER_DEATH; }
    @Override protected SoundEvent getTradeUpdatedSound(boolean valid) { return valid ? SoundEvents.WANDERING_TRADER_YES : SoundEvents.WANDERING_TRADER_NO; }
    @Override public SoundEvent getNotifyTradeSound() { return SoundEvents.WANDERING_TRADER_YES; }
    /**
     * Emberkin speak lower, Rimefolk higher.
     */
    @Override public float getVoicePitch() { return kind == Kind.EMBERKIN ? 0.85F : 1.15F; }
}
