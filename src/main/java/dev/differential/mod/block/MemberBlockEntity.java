package dev.differential.mod.block;

import dev.differential.core.diag.Diagnostic;
import dev.differential.core.diag.DiagnosticSink;
import dev.differential.core.topology.Member;
import dev.differential.mod.Differential;
import dev.differential.mod.sim.InstallationManager;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Base BlockEntity for every member of an installation.
 *
 * <p>On the server, {@code onLoad} registers the block with the
 * {@link InstallationManager}, and {@code onChunkUnloaded}/{@code setRemoved}
 * deregister it.
 *
 * <p>It also carries the one value the client needs to animate: a rotation rate,
 * sent only when it changes noticeably and at most every {@value #SYNC_INTERVAL}
 * ticks, except that starting or stopping is sent at once. The client integrates
 * the angle itself from the last rate it was given.
 *
 * <p>{@link #writeClientData}/{@link #readClientData} let a machine add its own
 * state to the same update.
 */
public abstract class MemberBlockEntity extends BlockEntity implements Member {

    /** Minimum ticks between rate updates to the client. */
    private static final int SYNC_INTERVAL = 10;

    /** Relative change in rate below which no update is sent. */
    private static final float SYNC_THRESHOLD = 0.03f;

    /** Rotation rate in turns per second. */
    private float animation;

    protected MemberBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** First activation on the server, before the block registers with its installation. */
    protected void initialise(ServerLevel level) {
    }

    /** Called before each simulation step with its time step. Default no-op. */
    public void beforeStep(double dt) {
    }

    /** Called before the installation is rebuilt. Default no-op. */
    public void syncBeforeRebuild() {
    }

    /** Called after each simulation step. Default no-op. */
    public void afterStep() {
    }

    /** Print this member's read-out at the given instrument grade. */
    public abstract void report(ServerLevel level, Consumer<Component> out, int grade);

    @Override
    public void onLoad() {
        super.onLoad();
        // Client copies never initialise or join an installation.
        if (level instanceof ServerLevel server) {
            // Initialise runs before add, so the member has its node by the time the manager sees
            // it.
            initialise(server);
            InstallationManager.of(server).add(this);
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (level instanceof ServerLevel server) {
            // Unloading and removal both deregister, so no stale member stays in the manager.
            InstallationManager.of(server).remove(this);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level instanceof ServerLevel server) {
            InstallationManager.of(server).remove(this);
        }
    }

    /** Mark the installation for rebuilding. */
    protected void requestRebuild() {
        if (level instanceof ServerLevel server) {
            InstallationManager.of(server).markDirty();
        }
    }

    @Override
    public long position() {
        return worldPosition.asLong();
    }

    /** Rate last sent to the client, and when it was sent. */
    private float syncedAnimation = Float.NaN;

    /**
     * Starts at Long.MIN_VALUE, so the first change always passes the interval check.
     */
    private long lastSync = Long.MIN_VALUE;

    /** Integrated client-side angle, degrees, and the time it was last advanced to. */
    private float clientAngle;

    private double clientTime = Double.NaN;

    public float animation() {
        return animation;
    }

    /** Set the rate and sync it if the client could tell the difference. */
    protected void setAnimation(float value) {
        animation = value;
        if (level == null || level.isClientSide()) {
            return;
        }
        // Starting or stopping is always sent; a machine spinning up has to be seen to move.
        boolean stoppedOrStarted = (syncedAnimation == 0f) != (value == 0f);
        boolean changed = Float.isNaN(syncedAnimation)
                || Math.abs(value - syncedAnimation) > SYNC_THRESHOLD * Math.max(1f, Math.abs(syncedAnimation));
        long now = level.getGameTime();
        // Ordinary changes wait at least SYNC_INTERVAL ticks. A start or stop skips that wait but
        // is still sent at most once per tick.
        if ((changed && now - SYNC_INTERVAL >= lastSync) || (stoppedOrStarted && now != lastSync)) {
            syncToClient();
        }
    }

    /** Send the current rate to everyone watching. */
    protected void syncToClient() {
        if (level == null || level.isClientSide()) {
            return;
        }
        // Later calls compare against what was sent here, not against the latest value set.
        syncedAnimation = animation;
        lastSync = level.getGameTime();
        // UPDATE_CLIENTS makes the level send getUpdatePacket to the players watching this block.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * The client-side angle for this frame, integrated from the last rate
     * received.
     */
    public float advanceAngle(float partialTick) {
        if (level == null) {
            return clientAngle;
        }
        // The game time only steps twenty times a second; the partial tick is what
        // keeps this smooth at frame rate.
        double now = level.getGameTime() + partialTick;
        // The first frame only records the time; there is no earlier time to measure a step from.
        if (!Double.isNaN(clientTime)) {
            // dt is in ticks, so dividing by 20 gives seconds. At 1 turn/s, one tick advances 18
            // degrees.
            double dt = now - clientTime;
            // A zero or negative step leaves the angle alone, but the time is still moved up to
            // now.
            if (dt > 0.0) {
                // The remainder keeps the angle within one turn. Negative rates give negative
                // angles.
                clientAngle = (float) ((clientAngle + animation * 360.0 * dt / 20.0) % 360.0);
            }
        }
        clientTime = now;
        return clientAngle;
    }

    /** Extra state sent to the client alongside the rate. Default none. */
    protected void writeClientData(ValueOutput out) {
    }

    protected void readClientData(ValueInput in) {
    }

    // The update tag and the update packet both carry the rate plus whatever
    // writeClientData adds.

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        try (ProblemReporter.ScopedCollector reporter =
                     new ProblemReporter.ScopedCollector(problemPath(), Differential.LOGGER)) {
            TagValueOutput out = TagValueOutput.createWithContext(reporter, registries);
            // The key "anim" has to match the one handleUpdateTag reads.
            out.putFloat("anim", animation);
            writeClientData(out);
            return out.buildResult();
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so the packet and the full update tag carry the
        // same fields.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void handleUpdateTag(ValueInput in) {
        // If the key is missing, the rate is taken as 0 and the block is drawn stopped.
        animation = in.getFloatOr("anim", 0f);
        readClientData(in);
    }

    @Override
    public void onDataPacket(Connection connection, ValueInput in) {
        handleUpdateTag(in);
    }

    /**
     * Report every recorded diagnostic, naming both halves: the cause and the
     * remedy.
     */
    protected static void sendDiagnostics(DiagnosticSink sink,
                                          Consumer<Component> out) {
        // Each diagnostic gives two lines, cause first in gold and then remedy in gray. The
        // default text is used when a key has no translation.
        for (Diagnostic d : sink.view().values()) {
            out.accept(Component
                    .translatableWithFallback(d.code().causeKey(), d.code().defaultCause())
                    .withStyle(ChatFormatting.GOLD));
            out.accept(Component
                    .translatableWithFallback(d.code().remedyKey(), d.code().defaultRemedy())
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /** Format a value with no decimal places. */
    protected static String fmt(double v) {
        return String.format("%.0f", v);
    }
}
