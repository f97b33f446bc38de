// Stand-in for Minecraft's net.minecraft.world.entity.Mob (not the real class): a living entity with goal and target
// selectors (picked and ticked each server tick), a target, navigation, look control, sensing, persistence.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import org.jspecify.annotations.Nullable;

/**
 * A mob whose server step runs sensing, full target and goal selection, navigation and look
 * control on every tick; Minecraft alternates full selection with ticking only running goals and
 * also ticks move and jump controls, which this stub lacks.
 */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected int xpReward;
    protected final LookControl lookControl;
    protected final PathNavigation navigation;
    private final Sensing sensing;
    private @Nullable LivingEntity target;
    private boolean persistenceRequired;
    private BlockPos homePosition = BlockPos.ZERO;
    private int homeRadius = -1;
    private final Map<PathType, Float> pathfindingMalus = new HashMap<>();

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected PathNavigation createNavigation(Level level) {
        return new PathNavigation(this, level);
    }

    protected void registerGoals() {
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public Sensing getSensing() {
        return sensing;
    }

    public @Nullable LivingEntity getTarget() {
        return target;
    }

    /** Takes a new target unless a LivingChangeTargetEvent listener cancels it. */
    public void setTarget(@Nullable LivingEntity target) {
        if (target == this.target) return;
        // A listener can only cancel here; a new target it sets on the event is ignored, unlike
        // NeoForge, which applies it.
        if (NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target)).isCanceled()) return;
        this.target = target;
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Player p && (p.isCreative() || p.isSpectator())) && super.canAttack(target);
    }

    /** A melee hit: the attack damage attribute as mob damage, plus the attack knockback attribute. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Damage is the attribute alone, with none of the weapon or enchantment effects Minecraft
        // adds.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurtServer(level, damageSources().mobAttack(this), damage);
        if (hurt) {
            setLastHurtMob(target);
            double extra = getAttributes().hasAttribute(Attributes.ATTACK_KNOCKBACK) ? getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0.0;
            if (extra > 0.0 && target instanceof LivingEntity living) {
                double yaw = getYRot() * (Math.PI / 180.0);
                living.knockback(extra * 0.5, Math.sin(yaw), -Math.cos(yaw));
            }
        }
        return hurt;
    }

    /** Is the target within reach: its box meets this mob's box grown by the reach around it. */
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getBoundingBox().inflate(0.8, 0.0, 0.8).intersects(target.getBoundingBox());
    }

    public void setPathfindingMalus(PathType type, float malus) {
        pathfindingMalus.put(type, malus);
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public void setHomeTo(BlockPos pos, int radius) {
        this.homePosition = pos;
        this.homeRadius = radius;
    }

    public BlockPos getHomePosition() {
        return homePosition;
    }

    public boolean hasHome() {
        return homeRadius != -1;
    }

    public boolean isWithinHome(BlockPos pos) {
        return homeRadius == -1 || homePosition.distSqr(pos) < (double) homeRadius * homeRadius;
    }

    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason, @Nullable SpawnGroupData spawnData) {
        // Returns the data unchanged, skipping Minecraft's random follow-range bonus and
        // handedness choice.
        return spawnData;
    }

    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, LevelAccessor level, EntitySpawnReason reason,
                                             BlockPos pos, RandomSource random) {
        // A non-empty collision shape below stands in for Minecraft's isValidSpawn check of the
        // block under the mob.
        return reason == EntitySpawnReason.SPAWNER || !level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty();
    }

    /** The player's use on the mob: mobInteract, as the game routes it. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return isAlive() ? mobInteract(player, hand) : InteractionResult.PASS;
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected int getExperienceReward(ServerLevel level, @Nullable Entity killer) {
        // No extra experience for worn equipment, which Minecraft adds when the reward is above
        // zero.
        return xpReward;
    }

    // ------------------------------------------------------------------ ticking

    @Override
    public void aiStep() {
        if (!isDeadOrDying() && level() instanceof ServerLevel server) serverAiStep(server);
        super.aiStep();
    }

    /** Sensing, target goals, goals, navigation, the mob's own step, then the look control. */
    protected void serverAiStep(ServerLevel level) {
        sensing.tick();
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep(level);
        lookControl.tick();
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PersistenceRequired", persistenceRequired);
        if (hasHome()) {
            output.putInt("HomeX", homePosition.getX());
            output.putInt("HomeY", homePosition.getY());
            output.putInt("HomeZ", homePosition.getZ());
            output.putInt("HomeRadius", homeRadius);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
        int radius = input.getIntOr("HomeRadius", -1);
        if (radius != -1) {
            setHomeTo(new BlockPos(input.getIntOr("HomeX", 0), input.getIntOr("HomeY", 0), input.getIntOr("HomeZ", 0)), radius);
        }
    }
}
