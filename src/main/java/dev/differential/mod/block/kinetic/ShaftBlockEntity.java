/*
 * A shaft that takes no part in heat exchange and turns at the speed of the flywheel its line
 * reaches. Its axis is read from the block state. attach starts the drivetrain search only through
 * the two faces on that axis and caches the flywheel it finds. Along the line, shafts pass it on
 * only when their axis matches the direction of travel, while gearboxes branch it to every other
 * side. afterStep and report only read the cached flywheel.
 */
package dev.differential.mod.block.kinetic;

import dev.differential.core.Installation;
import dev.differential.core.thermal.ThermalNode;
import dev.differential.core.topology.Member;
import dev.differential.mod.Differential;
import dev.differential.mod.block.FlywheelBlockEntity;
import dev.differential.mod.block.MemberBlockEntity;

import java.util.function.Consumer;
import java.util.function.LongFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** A shaft has no thermal node; it turns at the speed of the flywheel its line reaches along
 *  its own axis (see {@link Drivetrain}). */
public final class ShaftBlockEntity extends MemberBlockEntity {
    /**
     * Flywheel found by the last attach; null before attach runs or when none lies within
     * Drivetrain.MAX_LINKS links.
     */
    private @Nullable FlywheelBlockEntity source;

    public ShaftBlockEntity(BlockPos pos, BlockState state) {
        super(Differential.SHAFT_BLOCK_ENTITY.get(), pos, state);
    }

    public Direction.Axis axis() {
        // Read from the block state on each call, so a changed state takes effect at the next
        // attach.
        return getBlockState().getValue(ShaftBlock.AXIS);
    }

    @Override
    public @Nullable ThermalNode node() {
        return null;
    }

    @Override
    public double contactConductance() {
        return 0.0;
    }

    @Override
    public void attach(Installation inst, LongFunction<Member> members) {
        // The predicate keeps the two faces on the shaft's axis; an X-axis shaft searches east and
        // west only.
        source = Drivetrain.find(worldPosition, d -> d.getAxis() == axis(), members);
    }

    @Override
    public void afterStep() {
        // With no source the animation speed is zero.
        setAnimation(source == null ? 0.0F : (float) source.rps());
    }

    @Override
    public void report(ServerLevel level, Consumer<Component> out, int grade) {
        if (source == null) {
            out.accept(Component.translatable("message.differential.field_kit.shaft_idle").withStyle(ChatFormatting.GOLD));
        } else {
            // rps times 60 gives revolutions per minute, e.g. 2 rps shows as 120; the stored
            // energy is divided by 1000, so 30000 shows as 30.
            out.accept(Component.translatable("message.differential.field_kit.shaft",
                fmt(source.rps() * 60.0), fmt(source.flywheel().energy() / 1000.0), source.getBlockPos().toShortString()));
        }
    }
}
