/*
 * Keeps each player's quest progress on the server in one attachment, saved with the progress
 * codec, synced with its stream codec and carried over on death. Player ticks (every 20th),
 * counted deaths and logins run check, which marks quests done; a Claim packet then moves done
 * quests into claimed and hands out their rewards. Each path that changes progress edits its
 * fields directly and then calls syncData so the client copy follows. At server start the quest
 * book's item and entity references are checked against the registries, and unknown ones are
 * logged.
 */
package dev.differential.mod.quest;

import dev.differential.mod.Config;
import dev.differential.mod.Differential;
import dev.differential.mod.arcane.ArcaneRegistry;
import dev.differential.mod.arcane.ArtifactInventory;
import dev.differential.mod.boss.DifferentialBoss;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The questbook's server half: progress tracking, completion, claiming, kill credit,
 * the first-join welcome gift, and a startup check of the quest book's references.
 */
public final class Quests {

    private Quests() {}

    /**
     * Attachment types go into the differential namespace; this register must be attached to the
     * mod bus in register before PROGRESS.get() can be used.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "differential");

    /**
     * A player with no saved progress gets an empty QuestProgress from the default factory on the
     * first getData.
     */
    public static final Supplier<AttachmentType<QuestProgress>> PROGRESS =
            ATTACHMENTS.register("quests", () -> AttachmentType.builder(QuestProgress::new)
                    .serialize(QuestProgress.CODEC)
                    .sync(QuestProgress.SYNC)
                    .copyOnDeath()
                    .build());

    /** Living players within this range of a dying boss share its kill credit. */
    private static final double BOSS_CREDIT_RANGE = 64.0;

    /** @param quest a quest id, or {@link #ALL} to claim everything complete. */
    public record Claim(String quest) implements CustomPacketPayload {
        /**
         * A quest id equal to this matches every quest in onClaim, so one packet can claim all
         * completed, unclaimed quests.
         */
        public static final String ALL = "*";

        public static final Type<Claim> TYPE =
                new Type<>(Identifier.fromNamespaceAndPath("differential", "claim_quest"));
        /**
         * Quest ids sent in a claim are limited to 64 characters by this codec.
         */
        public static final StreamCodec<ByteBuf, Claim> CODEC =
                ByteBufCodecs.stringUtf8(64).map(Claim::new, Claim::quest);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void register(IEventBus modBus) {
        ATTACHMENTS.register(modBus);
        // Protocol version "1"; claims only travel from client to server and are handled by
        // onClaim.
        modBus.addListener((RegisterPayloadHandlersEvent e) ->
                e.registrar("1").playToServer(Claim.TYPE, Claim.CODEC, Quests::onClaim));

        NeoForge.EVENT_BUS.addListener(Quests::onTick);
        NeoForge.EVENT_BUS.addListener(Quests::onDeath);
        NeoForge.EVENT_BUS.addListener(Quests::onLogin);
        NeoForge.EVENT_BUS.addListener(Quests::onServerStarted);
    }

    /**
     * Returns the attachment object itself, so edits change the player's stored progress; callers
     * must syncData afterwards for the client to see them.
     */
    public static QuestProgress of(Player p) {
        return p.getData(PROGRESS.get());
    }

    // ---- Completion ---------------------------------------------------------------

    /** Once a second is plenty. */
    private static void onTick(PlayerTickEvent.Post event) {
        // Runs check on ticks 0, 20, 40 and so on, once every 20 ticks, and only for server
        // players in the Post phase.
        if (event.getEntity() instanceof ServerPlayer p && p.tickCount % 20 == 0) check(p);
    }

    /**
     * Completes any quest whose objectives are met, cascading through prerequisites in
     * one call (completing a root opens its children, which may already be satisfied by
     * the same inventory contents). Announces completion; never pays out.
     */
    public static void check(ServerPlayer p) {
        QuestProgress progress = of(p);
        List<Quest> completed = new ArrayList<>();
        // Cascade until stable: one completion can unlock and satisfy its child in the same pass
        for (boolean again = true; again; ) {
            // again stays false unless this pass completes something; a pass with no completions
            // ends the loop, and since each quest completes at most once, there are at most one
            // pass per quest plus one.
            again = false;
            for (Quest q : QuestBook.all()) {
                // Skips finished quests and quests with any prerequisite not in done; a
                // prerequisite completed earlier in this same pass already counts, because done is
                // updated at once.
                if (progress.isDone(q.id()) || !progress.isUnlocked(q)) continue;
                if (met(p, progress, q)) {
                    progress.done.add(q.id());
                    completed.add(q);
                    again = true;
                }
            }
        }
        // Nothing newly completed means no message, sound or sync.
        if (completed.isEmpty()) return;

        for (Quest q : completed) {
            p.sendSystemMessage(Component.translatable("quest.differential.complete",
                    Component.translatable(q.titleKey())).withStyle(ChatFormatting.GOLD));
        }
        // With null as the excluded player, the level-up sound plays for everyone nearby,
        // including p, once per call however many quests completed.
        p.level().playSound(null, p.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                SoundSource.PLAYERS, 0.7F, 1.4F);
        // Only done changes here; rewards wait for a Claim packet.
        p.syncData(PROGRESS.get());
    }

    private static boolean met(ServerPlayer p, QuestProgress progress, Quest q) {
        return switch (q.task()) {
            case Quest.Obtain o -> {
                // Every listed item must be held in at least the required count
                for (String item : o.items()) if (count(p, item) < o.count()) yield false;
                yield true;
            }
            // The entity name is turned into an Identifier and back to a string so it matches the
            // full registry key string under which onDeath tallies kills.
            case Quest.Kill k -> progress.kills(Quest.rl(k.entity()).toString()) >= k.count();
            // True only while the player stands in that dimension when check runs; leaving before
            // the next check means no completion.
            case Quest.Visit v -> p.level().dimension().identifier().equals(Quest.rl(v.dimension()));
            // Counts the spells in the player's known set from the arcana attachment, e.g. a count
            // of 3 needs three known spells.
            case Quest.Spells s -> p.getData(ArcaneRegistry.ARCANA.get()).known().size() >= s.count();
        };
    }

    /** Id or {@code #tag}, summed across the inventory and the artifact inventory. */
    public static int count(Player p, String item) {
        // For a tag, stacks of different items all add up, e.g. 40 of one matching item in the
        // inventory and 30 of another in the artifact inventory give 70.
        int n = count(p.getInventory(), item);
        ArtifactInventory artifacts = p.getData(ArcaneRegistry.ARTIFACTS.get());
        return n + count(artifacts, item);
    }

    private static int count(Container container, String item) {
        int n = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) continue;
            // A tag string is tested by tag membership; any other string must equal the stack's
            // item registry id.
            boolean match = Quest.isTag(item)
                    ? stack.is(Quest.tag(item))
                    : BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(Quest.rl(item));
            if (match) n += stack.getCount();
        }
        return n;
    }

    // ---- Kills --------------------------------------------------------------------

    /**
     * Tallies a death for every player it credits: the killing player, and for a
     * non-echo boss every living player within {@link #BOSS_CREDIT_RANGE}. Only
     * entity types some quest counts are tallied.
     */
    private static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        // Only server-side deaths are tallied.
        if (!(dead.level() instanceof ServerLevel level)) return;
        String type = BuiltInRegistries.ENTITY_TYPE.getKey(dead.getType()).toString();
        if (!QuestBook.counts(type)) return; // no quest counts this type

        List<ServerPlayer> credited = new ArrayList<>();
        if (dead instanceof DifferentialBoss boss) {
            // Echo bosses return before any player, even the killer, is credited.
            if (boss.isEcho()) return; // echoes earn no credit
            // Every living server player whose box meets the boss's box grown by 64 blocks on each
            // side is credited, whether or not they hit it.
            credited.addAll(level.getEntitiesOfClass(ServerPlayer.class,
                    dead.getBoundingBox().inflate(BOSS_CREDIT_RANGE), LivingEntity::isAlive));
        }
        // The killing player, unless already credited as part of the fight
        if (event.getSource().getEntity() instanceof ServerPlayer killer
                && !credited.contains(killer)) {
            credited.add(killer);
        }

        for (ServerPlayer p : credited) {
            // merge starts a missing type at 1 and adds 1 otherwise, e.g. a tally of 4 becomes 5.
            of(p).kills.merge(type, 1, Integer::sum);
            check(p);
            // check syncs only when something completes, so this call is what sends the new tally
            // otherwise.
            p.syncData(PROGRESS.get());
        }
    }

    // ---- Claiming -----------------------------------------------------------------

    private static void onClaim(Claim msg, IPayloadContext ctx) {
        // Payload handlers run off the server thread; enqueueWork moves the progress edits and
        // inventory changes onto it.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer p)) return;
            QuestProgress progress = of(p);
            boolean any = false;
            for (Quest q : QuestBook.all()) {
                // A specific id matches only its own quest; ALL lets every quest through to the
                // next test.
                if (!Claim.ALL.equals(msg.quest()) && !q.id().equals(msg.quest())) continue;
                // Only done and not yet claimed quests pay out, so a repeated or early claim gives
                // nothing.
                if (!progress.isDone(q.id()) || progress.isClaimed(q.id())) continue;
                progress.claimed.add(q.id());
                // placeItemBackInInventory drops at the player whatever does not fit.
                for (Quest.Reward r : q.rewards()) p.getInventory().placeItemBackInInventory(r.stack());
                if (q.xp() > 0) p.giveExperiencePoints(q.xp());
                any = true;
            }
            // No sound or sync when nothing was claimed.
            if (!any) return;
            p.level().playSound(null, p.blockPosition(), SoundEvents.ITEM_PICKUP,
                    SoundSource.PLAYERS, 0.8F, 0.8F);
            p.syncData(PROGRESS.get());
        });
    }

    // ---- Welcome ------------------------------------------------------------------

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        QuestProgress progress = of(p);
        // welcomed is set even when the config turns the gift off, so enabling it later never
        // gives the log to players who already joined.
        if (!progress.welcomed) {
            progress.welcomed = true;
            if (Config.GIVE_LOG_ON_JOIN.getAsBoolean()) {
                p.getInventory().placeItemBackInInventory(
                        new ItemStack(Differential.ENGINEERING_LOG.get()));
                p.sendSystemMessage(Component.translatable("quest.differential.welcome")
                        .withStyle(ChatFormatting.GOLD));
            }
        }
        // Sync on every login
        p.syncData(PROGRESS.get());
    }

    // ---- Validation ---------------------------------------------------------------

    /** Warns about quest book references to items or entities that aren't registered. */
    private static void onServerStarted(ServerStartedEvent event) {
        for (String ref : QuestBook.references()) {
            // Each reference is a kind and a name split at the first space, e.g. "item
            // minecraft:stone" gives item and minecraft:stone.
            String[] kv = ref.split(" ", 2);
            Identifier id = Quest.rl(kv[1]);
            boolean ok = switch (kv[0]) {
                // The item registry resolves an unknown id to air, so air means the reference is
                // unknown.
                case "item" -> BuiltInRegistries.ITEM.getValue(id) != Items.AIR;
                case "entity" -> BuiltInRegistries.ENTITY_TYPE.containsKey(id);
                // Any other kind is reported as unknown too.
                default -> false;
            };
            if (!ok) {
                Differential.LOGGER.warn("Quest book names an unknown {}: {}", kv[0], kv[1]);
            }
        }
    }
}
