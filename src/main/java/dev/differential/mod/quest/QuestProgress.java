package dev.differential.mod.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Per-player questbook state, persisted as an {@link Quests#PROGRESS attachment} so it
 * survives death (copy-on-death) and relogs. Three collections and a flag:
 *
 * <ul>
 *   <li>{@linkplain #done complete} — every objective is met (it won't re-announce);</li>
 *   <li>{@linkplain #claimed collected} — rewards taken;</li>
 *   <li>{@linkplain #kills kill tally} per entity id;</li>
 *   <li>{@link #welcomed} once the log has been handed out on first join.</li>
 * </ul>
 */
public final class QuestProgress {

    /**
     * Insertion-ordered sets keep saved and synced lists in the order quests were finished or
     * claimed, and they collapse any duplicate ids in loaded data.
     */
    final Set<String> done = new LinkedHashSet<>();
    final Set<String> claimed = new LinkedHashSet<>();
    final Map<String, Integer> kills = new HashMap<>();
    boolean welcomed;

    public QuestProgress() {}

    private QuestProgress(List<String> done, List<String> claimed,
                          Map<String, Integer> kills, boolean welcomed) {
        // Duplicate ids in the decoded lists collapse into one entry here.
        this.done.addAll(done);
        this.claimed.addAll(claimed);
        this.kills.putAll(kills);
        this.welcomed = welcomed;
    }

    public boolean isDone(String id) { return done.contains(id); }

    public boolean isClaimed(String id) { return claimed.contains(id); }

    /**
     * An entity with no recorded kills reads as 0.
     */
    public int kills(String entity) { return kills.getOrDefault(entity, 0); }

    /** A quest opens once every prerequisite is done ({@code requires} is an AND). */
    public boolean isUnlocked(Quest q) {
        // A quest with an empty requires list is always unlocked.
        for (String r : q.requires()) if (!done.contains(r)) return false;
        return true;
    }

    /** Completed but not yet claimed. */
    public int unclaimed() {
        int n = 0;
        // Ids are only added to claimed after they are in done, so this counts completed quests
        // still waiting to be claimed.
        for (String id : done) if (!claimed.contains(id)) n++;
        return n;
    }

    /**
     * Every field is optional, so saved data missing one loads as empty or false. The sets are
     * written as lists in their iteration order.
     */
    public static final MapCodec<QuestProgress> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.listOf().optionalFieldOf("done", List.of())
                    .forGetter(p -> new ArrayList<>(p.done)),
            Codec.STRING.listOf().optionalFieldOf("claimed", List.of())
                    .forGetter(p -> new ArrayList<>(p.claimed)),
            Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("kills", Map.of())
                    .forGetter(p -> p.kills),
            Codec.BOOL.optionalFieldOf("welcomed", false)
                    .forGetter(p -> p.welcomed)
    ).apply(i, QuestProgress::new));

    /**
     * Field order here must match the private constructor's parameters. Kill counts travel as
     * VAR_INT.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestProgress> SYNC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), p -> new ArrayList<>(p.done),
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), p -> new ArrayList<>(p.claimed),
                    ByteBufCodecs.map(HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT),
                    p -> new HashMap<>(p.kills),
                    ByteBufCodecs.BOOL, p -> p.welcomed,
                    QuestProgress::new);
}
