package dev.differential.mod.arcane;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.differential.core.arcane.ManaPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jspecify.annotations.Nullable;

/**
 * The mage's inner life: mana, known spells, and the hotbar selection. Mana,
 * capacity, known spells and the selection are synced to the client.
 */
public final class ArcanaData {

    private final ManaPool pool = new ManaPool();
    private final List<String> known = new ArrayList<>();
    private int selected;

    /** Server-only runtime state — never persisted or synced. */
    final Map<Spell, Long> cooldownUntil = new HashMap<>();

    int stillTicks;
    boolean grantedFlight;
    /** Last values broadcast, rounded to whole mana for the HUD. -1 forces the next sync. */
    double syncedMana = -1;
    double syncedCapacity = -1;
    /** Mana as loaded, set again on the first tick, once the capacity bonus is known (-1: none pending). */
    double loadedMana = -1;

    private double clientMana;
    private double clientCapacity;

    public ArcanaData() {
    }

    /**
     * Loading constructor. Ids that no longer name a spell are dropped and duplicates keep their
     * first position. A negative selection becomes 0. The saved mana is also kept in loadedMana so
     * the first tick can load it again.
     */
    private ArcanaData(double mana, double spent, List<String> known, int selected) {
        pool.load(mana, spent);
        loadedMana = mana;
        for (String id : known) {
            if (Spell.byId(id) != null && !this.known.contains(id)) this.known.add(id);
        }
        this.selected = Math.max(0, selected);
    }

    public static final MapCodec<ArcanaData> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.DOUBLE.fieldOf("mana").forGetter(d -> d.pool.mana()),
            Codec.DOUBLE.fieldOf("spent").forGetter(d -> d.pool.spent()),
            Codec.STRING.listOf().fieldOf("known").forGetter(d -> d.known),
            Codec.INT.fieldOf("selected").forGetter(d -> d.selected)
    ).apply(i, ArcanaData::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ArcanaData> SYNC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE, d -> d.pool.mana(),
            ByteBufCodecs.DOUBLE, d -> d.pool.capacity(),
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), d -> d.known,
            ByteBufCodecs.VAR_INT, d -> d.selected,
            ArcanaData::clientCopy);

    /**
     * Client-side copy. Its pool stays empty, and the server's mana and capacity go into
     * clientMana and clientCapacity. Known ids are taken as sent, without the filtering the
     * loading constructor does.
     */
    private static ArcanaData clientCopy(double mana, double capacity, List<String> known, int selected) {
        ArcanaData d = new ArcanaData();
        d.known.addAll(known);
        d.selected = selected;
        d.clientMana = mana;
        d.clientCapacity = capacity;
        return d;
    }

    public ManaPool pool() {
        return pool;
    }

    public List<String> known() {
        return known;
    }

    public @Nullable Spell selectedSpell() {
        if (known.isEmpty()) return null;
        // floorMod wraps any stored selection into range. For example, 5 with three known spells
        // picks index 2. Returns null when nothing is known or the id names no spell.
        return Spell.byId(known.get(Math.floorMod(selected, known.size())));
    }

    public void cycle(int delta) {
        // Wraps both ways. With four spells known, -1 from 0 gives 3.
        if (!known.isEmpty()) selected = Math.floorMod(selected + delta, known.size());
    }

    /** Learn a spell and select it. Returns false if the caster already knew it. */
    public boolean learn(Spell spell) {
        if (known.contains(spell.id)) return false;
        known.add(spell.id);
        // The new id is last, so this selects it.
        selected = known.size() - 1;
        return true;
    }

    /** Mana as the HUD should show it — server-authoritative on the client. */
    public double displayMana() {
        // clientCapacity is set only by clientCopy and stays 0 on the server, which falls back to
        // the live pool.
        return clientCapacity > 0 ? clientMana : pool.mana();
    }

    public double displayCapacity() {
        return clientCapacity > 0 ? clientCapacity : pool.capacity();
    }

}
