/*
 * Answers a field kit click on the server by sending chat lines to the player, chosen by what was
 * clicked. A MemberBlockEntity goes to readMember, which adds its installation's member count,
 * frozen or running state, and thermal then fluid diagnostics. A Surveyable block reports itself,
 * and anything else gets readSite on the neighbouring block. The kit's grade is passed unchanged
 * into each report and site reading, and survey offers the member-or-site choice to callers that
 * already hold a face.
 */
package dev.differential.mod.item;

import dev.differential.core.diag.Diagnostic;
import dev.differential.core.env.EnvironmentInputs;
import dev.differential.core.env.EnvironmentModel;
import dev.differential.core.env.SurveyReading;
import dev.differential.core.topology.InstallationBuilder;
import dev.differential.mod.block.MemberBlockEntity;
import dev.differential.mod.block.Surveyable;
import dev.differential.mod.sim.EnvironmentSampler;
import dev.differential.mod.sim.InstallationManager;
import dev.differential.mod.sim.Readouts;

import java.util.ArrayList;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Used on a part, it reads that part; a surveyable block reports itself. Used on any other block, it measures the site
 * in front of the clicked face (ambient temperature, ambient conductance, water contacts).
 */
public final class FieldKitItem extends Item {

    /**
     * Set once per item and never interpreted here, only forwarded to the readers.
     */
    private final int grade;

    public FieldKitItem(final Properties properties, final int grade) {
        super(properties);
        this.grade = grade;
    }

    public int grade() {
        return grade;
    }

    @Override
    public InteractionResult onItemUseFirst(final ItemStack stack, final UseOnContext context) {
        final Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        // Readings run only on the server; the client skips them but still returns SUCCESS, so the
        // click is consumed on both sides.
        if (context.getLevel() instanceof ServerLevel level) {
            final BlockPos pos = context.getClickedPos();
            // Member is tested first, so a block entity that is both a member and Surveyable reads
            // as a member.
            if (level.getBlockEntity(pos) instanceof MemberBlockEntity member) {
                readMember(level, pos, member, player, grade);
            } else if (level.getBlockEntity(pos) instanceof Surveyable surveyable) {
                surveyable.report(level, player::sendSystemMessage, grade);
            } else {
                // The site is the block beside the clicked face: clicking the top of a block at y
                // 64 samples y 65.
                readSite(level, pos.relative(context.getClickedFace()), player, grade);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Reads a member, then the state of its installation and the installation's diagnostics.
     */
    private static void readMember(
        final ServerLevel level,
        final BlockPos pos,
        final MemberBlockEntity member,
        final Player player,
        final int grade
    ) {
        member.report(level, player::sendSystemMessage, grade);
        final InstallationManager manager = InstallationManager.of(level);
        final Optional<InstallationBuilder.Built> found = manager.installationAt(pos);
        // With no installation at pos, the member's own report is all the player gets.
        if (found.isEmpty()) {
            return;
        }
        final InstallationBuilder.Built built = found.get();
        final int size = built.members().size();
        // A frozen installation shows only its member count; a running one adds simulated seconds
        // rounded to a whole number, so 12.6 prints as 13.
        player.sendSystemMessage(
            manager.isFrozen(built)
                ? Component.translatable("message.differential.field_kit.frozen", size)
                    .withStyle(ChatFormatting.AQUA)
                : Component.translatable("message.differential.field_kit.installation", size, String.format(
                    "%.0f", manager.simulatedSeconds(built)
                ))
        );
        // Thermal entries are copied first and fluid ones appended, so thermal issues print first;
        // empty maps add no lines.
        final ArrayList<Diagnostic> diagnostics = new ArrayList<>(built.installation().thermal().diagnostics()
            .view()
            .values());
        diagnostics.addAll(built.installation().fluid().diagnostics().view().values());
        for (final Diagnostic d : diagnostics) {
            // Each diagnostic sends a gold cause line then a gray remedy line, using the default
            // text when no translation exists for the key.
            player.sendSystemMessage(Component.translatableWithFallback(d.code().causeKey(), d.code().defaultCause()).withStyle(ChatFormatting.GOLD));
            player.sendSystemMessage(Component.translatableWithFallback(d.code().remedyKey(), d.code().defaultRemedy()).withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Resolves a hand survey on a block (a part reads its readout, other blocks read their hosting site) and sends the result to the player.
     */
    public static void survey(
        final ServerLevel level,
        final BlockPos pos,
        final Direction face,
        final Player player,
        final int grade
    ) {
        // There is no Surveyable branch here, so a surveyable non-member block gets a site reading
        // of its neighbour on face.
        if (level.getBlockEntity(pos) instanceof MemberBlockEntity member) {
            readMember(level, pos, member, player, grade);
        } else {
            readSite(level, pos.relative(face), player, grade);
        }
    }

    /**
     * Measures the surrounding site: a graded reading of the ambient temperature, plus the ambient conductance and water contacts.
     */
    private static void readSite(
        final ServerLevel level,
        final BlockPos pos,
        final Player player,
        final int grade
    ) {
        final EnvironmentInputs in = EnvironmentSampler.sample(level, pos);
        // Ambient temperature is derived from the sample, then measured at the kit's grade with
        // pos packed as a long; conductance is printed rounded to a whole number.
        final SurveyReading reading = SurveyReading.measure(EnvironmentModel.ambientKelvin(in), grade, pos.asLong());
        player.sendSystemMessage(Component.translatable(
            "message.differential.field_kit.site",
            Readouts.est(reading),
            Readouts.unc(reading),
            String.format("%.0f", EnvironmentModel.ambientConductance(in)),
            in.waterContacts()
        ));
    }
}
