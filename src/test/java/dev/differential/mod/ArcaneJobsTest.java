/*
 * Tests the arcane systems on server players from the Play harness: artifacts worn through the
 * artifact menu, mana regeneration and persistence, flight from a ring or a full armour set, gear
 * sets and weapons, the draught and tome, the forge and loom, material blocks, refused machine
 * inputs and two thermocline weapons. Helpers open the artifact menu with the same payload a
 * client sends, shift-click stacks into it, dress armour slots and spawn glacial golems as
 * targets. Checks read ArcanaData from the player's data attachment, attribute values, active
 * effects, and overlay, chat or system-message text.
 */
package dev.differential.mod;

import com.mojang.blaze3d.platform.InputConstants;
import dev.differential.mod.arcane.ArcanaData;
import dev.differential.mod.arcane.ArcanePayloads;
import dev.differential.mod.arcane.ArcaneRegistry;
import dev.differential.mod.arcane.ArtifactItem.Artifact;
import dev.differential.mod.arcane.ArtifactInventory;
import dev.differential.mod.arcane.ArtifactMenu;
import dev.differential.mod.arcane.Gear;
import dev.differential.mod.arcane.GearSet;
import dev.differential.mod.arcane.Spell;
import dev.differential.mod.arcane.SpellScrollItem;
import dev.differential.mod.material.Materials;
import dev.differential.mod.world.ThermoMobs;
import dev.differential.mod.world.Thermocline;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Artifacts, the mana clock, ring flight, gear, the draught and tome, the forge, the loom and the materials. */
class ArcaneJobsTest {

    /**
     * Each call makes a fresh player at a new site, so tests do not share artifacts or mana.
     */
    static ServerPlayer player() {
        return Play.player(Play.site());
    }

    /**
     * The attachment holds the player's known spells, selected spell and mana pool.
     */
    static ArcanaData arcana(ServerPlayer p) {
        return p.getData(ArcaneRegistry.ARCANA.get());
    }

    static ItemStack artifact(Artifact a) {
        return new ItemStack(ArcaneRegistry.ARTIFACT_ITEMS.get(a).get());
    }

    /** Opens the artifact inventory as the player's client asks for it. */
    static ArtifactMenu open(ServerPlayer p) {
        // The payload is handled on the server just as one from the client would be; the cast
        // fails if no ArtifactMenu was opened.
        PayloadRegistrar.deliverToServer(ArcanePayloads.OpenArtifacts.INSTANCE, p, p.level().registryAccess());
        return (ArtifactMenu) p.containerMenu;
    }

    /** Shift-clicks the stack from the first hotbar slot into the open artifact menu; true when it went in. */
    static boolean shiftIn(ServerPlayer p, ItemStack stack) {
        p.getInventory().setItem(0, stack);
        // After the artifact slots come the 27 main-inventory slots, so SIZE + 27 is hotbar slot
        // 0, where the stack was just placed.
        p.containerMenu.quickMoveStack(p, ArtifactInventory.SIZE + 27);
        // True only when the whole stack left slot 0; a refused stack stays there.
        return p.getInventory().getItem(0).isEmpty();
    }

    /** Puts the artifacts on through the artifact inventory, then closes it. */
    static void wear(ServerPlayer p, Artifact... artifacts) {
        open(p);
        // Each artifact must go in, and the assertion message names the one that failed.
        for (Artifact a : artifacts) assertTrue(shiftIn(p, artifact(a)), a.name());
        p.closeContainer();
    }

    static void dress(ServerPlayer p, GearSet set, int pieces) {
        // Pieces are filled from the head down, so 3 pieces leave the feet empty.
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < pieces; i++) p.setItemSlot(slots[i], new ItemStack(Gear.PIECES.get(set).get(i).get()));
    }

    static boolean has(LivingEntity e, Holder<MobEffect> effect) {
        return e.getEffect(effect) != null;
    }

    static LivingEntity golem(ServerPlayer p) {
        // The golem is spawned two blocks south of the player, close enough to hit.
        LivingEntity g = ThermoMobs.GLACIAL_GOLEM.get().create(p.level(), EntitySpawnReason.TRIGGERED);
        g.setPos(p.getX(), p.getY(), p.getZ() + 2);
        p.level().addFreshEntity(g);
        return g;
    }

    static String name(Item item) {
        return new ItemStack(item).getHoverName().getString();
    }

    static List<String> lines(ServerPlayer p) {
        // Plain strings of the system messages, which is where the field kit writes its lines.
        return p.getSystemMessages().stream().map(c -> c.getString()).toList();
    }

    // ---------------------------------------------------------------- the keys (client)

    @Test
    void theCycleKeySelectsTheNextKnownSpell() {
        // Boots the client so a real key press goes through KeyMapping, and uses the integrated
        // server's player.
        Launcher.boot();
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer dev = mc.serverPlayer();
        Play.use(dev, SpellScrollItem.of(Spell.FROST_LANCE));
        Play.use(dev, SpellScrollItem.of(Spell.WARD));
        List<String> known = arcana(dev).known();
        // The expected spell is the next one in known order, wrapping around: with three known and
        // the third selected, (2 + 1) % 3 = 0 gives the first.
        Spell next = Spell.byId(known.get((known.indexOf(arcana(dev).selectedSpell().id) + 1) % known.size()));
        KeyMapping.click(InputConstants.KEY_R);
        Play.tick(2);
        assertEquals(next, arcana(dev).selectedSpell());
        assertEquals(Play.text("message.differential.spell.selected", Play.text(next.nameKey())), Play.overlay(dev));
        assertEquals(next, mc.player.getData(ArcaneRegistry.ARCANA.get()).selectedSpell());
    }

    // ---------------------------------------------------------------- artifacts

    @Test
    void artifactsGoOnlyIntoSlotsOfTheirKindAndWithinTheAttunementBudget() {
        ServerPlayer p = player();
        ArtifactInventory worn = p.getData(ArcaneRegistry.ARTIFACTS.get());
        open(p);
        // A stick is not an artifact and is refused.
        assertFalse(shiftIn(p, new ItemStack(Items.STICK)));
        assertTrue(shiftIn(p, artifact(Artifact.AERONAUTS_BAND)));
        assertTrue(shiftIn(p, artifact(Artifact.AMULET_OF_VIGOR)));
        // The amulet's kind matches slot 2, so a shift-click routes each artifact to the slot of
        // its kind.
        assertEquals(Artifact.AMULET_OF_VIGOR.kind, ArtifactInventory.SLOTS[2]);
        assertTrue(worn.getItem(2).is(ArcaneRegistry.ARTIFACT_ITEMS.get(Artifact.AMULET_OF_VIGOR).get()));
        // 4 + 2 attuned: a charm of cost 1 is over the budget of 6.
        assertFalse(shiftIn(p, artifact(Artifact.CHARM_OF_HASTE)));
        // Taking the band off frees its cost; two rings fill both ring slots, and a third has nowhere to go.
        p.getInventory().setItem(0, ItemStack.EMPTY);
        // Shift-clicking menu slot 0 moves the band out of the artifacts.
        p.containerMenu.quickMoveStack(p, 0);
        assertTrue(worn.getItem(0).isEmpty());
        assertTrue(shiftIn(p, artifact(Artifact.RING_OF_RENEWAL)));
        assertTrue(shiftIn(p, artifact(Artifact.CHARM_OF_HASTE)));
        assertFalse(shiftIn(p, artifact(Artifact.SIGNET_OF_MIGHT)));
        // Amulet 2 plus charm 1 leaves 2 of the 5 for the ring of renewal.
        assertEquals(5, worn.attunementUsed(-1));
    }

    @Test
    void wornArtifactsGiveTheirModifiersManaAndCharms() {
        ServerPlayer p = player();
        wear(p, Artifact.RING_OF_CAPACITY, Artifact.RING_OF_RENEWAL, Artifact.BELT_OF_BULWARK);
        Play.tick(100);
        // The base capacity is 100 (see the tome test), so the ring of capacity adds 75.
        assertEquals(175, arcana(p).pool().capacity(), 1e-9);
        assertEquals(3, p.getAttributeValue(Attributes.ARMOR), 1e-9);
        assertEquals(0.2, p.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);
        double mana = arcana(p).pool().mana();
        Play.tick(20);
        // Twenty ticks with the ring of renewal raise mana by exactly 1.3.
        assertEquals(mana + 1.3, arcana(p).pool().mana(), 1e-6);

        ServerPlayer q = player();
        double damage = q.getAttributeValue(Attributes.ATTACK_DAMAGE);
        wear(q, Artifact.SIGNET_OF_MIGHT, Artifact.AMULET_OF_VIGOR, Artifact.CHARM_OF_HASTE, Artifact.CHARM_OF_THE_NIGHT_OWL);
        Play.tick(10);
        assertEquals(damage + 3, q.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        // Twenty base health plus 6 from the amulet.
        assertEquals(26, q.getMaxHealth(), 1e-6);
        assertTrue(has(q, MobEffects.SPEED) && has(q, MobEffects.NIGHT_VISION));
    }

    @Test
    void relicsShieldBrandDrinkAndCatchDeath() {
        ServerPlayer p = player();
        wear(p, Artifact.WARDENS_AEGIS, Artifact.PYRE_SIGNET);
        LivingEntity boss = ThermoMobs.PYROCLAST.get().create(p.level(), EntitySpawnReason.TRIGGERED);
        boss.setPos(p.getX(), p.getY(), p.getZ() + 3);
        p.level().addFreshEntity(boss);
        p.hurtServer(p.level(), p.damageSources().mobAttack(boss), 8);
        // The aegis cuts the pyroclast's 8 damage by a quarter to 6, leaving 20 − 6 = 14.
        assertEquals(20 - 8 * 0.75f, p.getHealth(), 1e-4);
        LivingEntity g = golem(p);
        p.attack(g);
        // With the pyre signet worn, a plain hit sets the golem on fire.
        assertTrue(g.isOnFire());

        ServerPlayer q = player();
        wear(q, Artifact.FANG_OF_THE_MATRIARCH);
        q.hurtServer(q.level(), q.damageSources().generic(), 10);
        q.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(Gear.STEEL_LONGSWORD.get()));
        LivingEntity h = golem(q);
        float before = h.getHealth();
        q.attack(h);
        // The fang heals 15% of the damage dealt, capped at 4: dealing 20 heals 3, so health goes
        // from 10 to 13.
        assertEquals(10 + Math.min(4, (before - h.getHealth()) * 0.15f), q.getHealth(), 1e-4);

        ServerPlayer r = player();
        wear(r, Artifact.HEART_OF_EQUILIBRIUM);
        r.hurtServer(r.level(), r.damageSources().generic(), 100);
        assertTrue(r.isAlive());
        // The heart catches a lethal hit and leaves 40% of max health (8 of 20), with Resistance
        // at amplifier 3 and the equilibrium overlay.
        assertEquals(r.getMaxHealth() * 0.4f, r.getHealth(), 1e-4);
        assertEquals(3, r.getEffect(MobEffects.RESISTANCE).getAmplifier());
        assertEquals(Play.text("message.differential.equilibrium"), Play.overlay(r));
        // Only twenty ticks later the heart is still spent, so a second lethal hit kills.
        Play.tick(20);
        r.hurtServer(r.level(), r.damageSources().generic(), 100);
        assertTrue(r.isDeadOrDying(), "the heart is spent for 6000 ticks");
        ServerPlayer s = player();
        wear(s, Artifact.HEART_OF_EQUILIBRIUM);
        s.kill(s.level());
        assertTrue(s.isDeadOrDying(), "a generic kill is not caught");
    }

    // ---------------------------------------------------------------- mana clock and its mend

    @Test
    void manaRegeneratesFasterWhileMeditatingAndSlowerInCombat() {
        ServerPlayer p = player();
        Play.tick(100); // a player who has just joined counts as in combat (no hurt yet: timestamps 0)
        arcana(p).pool().drain(50);
        Play.tick(20);
        // The pool starts at 100; after 50 is drained, twenty ticks outside combat add 1, giving
        // 51.
        assertEquals(51, arcana(p).pool().mana(), 1e-6);
        p.setShiftKeyDown(true);
        // Sixty ticks of sneaking pass before measuring, and meditating then doubles the rate to 2
        // per twenty ticks.
        Play.tick(60);
        double mana = arcana(p).pool().mana();
        Play.tick(20);
        assertEquals(mana + 2, arcana(p).pool().mana(), 1e-6);
        p.setShiftKeyDown(false);
        LivingEntity g = golem(p);
        p.hurtServer(p.level(), p.damageSources().mobAttack(g), 1);
        // Being hurt by the golem puts the player in combat; the golem is discarded so it does not
        // keep attacking.
        g.discard();
        mana = arcana(p).pool().mana();
        Play.tick(20);
        // In combat the rate falls to 0.5 per twenty ticks.
        assertEquals(mana + 0.5, arcana(p).pool().mana(), 1e-6);
    }

    /** Saves the player and loads the save into a new player object, as a relog does. */
    static ServerPlayer relog(ServerPlayer p) {
        // Save problems are ignored; the saved tag is loaded into a new ServerPlayer of the same
        // name after the old entity is discarded.
        TagValueOutput out = TagValueOutput.createWithContext(problem -> { }, p.level().registryAccess());
        p.saveWithoutId(out);
        p.discard();
        ServerPlayer back = new ServerPlayer(p.level(), p.getName().getString());
        back.load(TagValueInput.create(problem -> { }, p.level().registryAccess(), out.buildResult()));
        p.level().addFreshEntity(back);
        return back;
    }

    @Test
    void manaAboveTheBaseCapacityIsKeptOverARelogAndADeath() {
        ServerPlayer p = player();
        wear(p, Artifact.RING_OF_CAPACITY);
        Play.tick(1);
        ItemStack draught = new ItemStack(ArcaneRegistry.MANA_DRAUGHT.get());
        Play.use(p, draught);
        double mana = arcana(p).pool().mana();
        // The ring's 175 capacity lets the draught push mana above 150, and drinking leaves a
        // glass bottle in hand.
        assertTrue(mana > 150, "mana " + mana);
        assertTrue(p.getMainHandItem().is(Items.GLASS_BOTTLE));

        ServerPlayer back = relog(p);
        Play.tick(1);
        // Relogging keeps the extra mana exactly.
        assertEquals(mana, arcana(back).pool().mana(), 1e-6);

        mana = arcana(back).pool().mana();
        back.hurtServer(back.level(), back.damageSources().generic(), 100);
        assertTrue(back.isDeadOrDying());
        ServerPlayer respawned = new ServerPlayer(back.level(), back.getName().getString());
        // Copies the dead player's attachments into the new player as a respawn does, then swaps
        // the entities.
        respawned.copyAttachmentsFrom(back, true);
        back.discard();
        back.level().addFreshEntity(respawned);
        Play.tick(1);
        assertEquals(mana, arcana(respawned).pool().mana(), 1e-6);
    }

    // ---------------------------------------------------------------- flight, gear, draught, tome

    @Test
    void theAeronautsBandOrTheArchonSetLetASurvivalPlayerFly() {
        ServerPlayer p = player();
        wear(p, Artifact.AERONAUTS_BAND);
        Play.tick(1);
        assertTrue(p.getAbilities().mayfly);
        p.getAbilities().flying = true;
        double mana = arcana(p).pool().mana();
        Play.tick(20);
        // Flying with the band costs 3 mana per twenty ticks.
        assertEquals(mana - 3, arcana(p).pool().mana(), 1e-6);
        // Leaves only 0.52 mana, too little for the next tick of flight, so flight ends with an
        // overlay message and slow falling is given.
        arcana(p).pool().drain(arcana(p).pool().mana() - 0.52);
        Play.tick(1);
        assertFalse(p.getAbilities().mayfly || p.getAbilities().flying);
        assertEquals(Play.text("message.differential.flight.empty"), Play.overlay(p));
        assertTrue(has(p, MobEffects.SLOW_FALLING));

        ServerPlayer q = player();
        dress(q, GearSet.ARCHON, 4);
        Play.tick(10);
        assertTrue(q.getAbilities().mayfly);
        q.getAbilities().flying = true;
        Play.tick(20);
        // Flight granted by the full Archon set leaves the pool at capacity, so it costs no mana.
        assertEquals(arcana(q).pool().capacity(), arcana(q).pool().mana(), 1e-6);
        q.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        Play.tick(1);
        // Taking the boots off breaks the set, and mayfly goes with it.
        assertFalse(q.getAbilities().mayfly);
    }

    @Test
    void aFullGearSetGivesItsBonusAndPiecesTheirMana() {
        ServerPlayer p = player();
        dress(p, GearSet.PYROMANCER, 3);
        Play.tick(10);
        // Each pyromancer piece adds 40 to the base 100: three make 220, four make 260, and only
        // all four give fire resistance.
        assertEquals(100 + 3 * 40, arcana(p).pool().capacity(), 1e-9);
        assertFalse(has(p, MobEffects.FIRE_RESISTANCE));
        dress(p, GearSet.PYROMANCER, 4);
        Play.tick(10);
        assertEquals(100 + 4 * 40, arcana(p).pool().capacity(), 1e-9);
        assertTrue(has(p, MobEffects.FIRE_RESISTANCE));
        // Dressing four stormcaller pieces replaces every slot; the full set gives Speed and Jump
        // Boost at amplifier 1.
        dress(p, GearSet.STORMCALLER, 4);
        Play.tick(10);
        assertEquals(1, p.getEffect(MobEffects.SPEED).getAmplifier());
        assertEquals(1, p.getEffect(MobEffects.JUMP_BOOST).getAmplifier());
    }

    @Test
    void arcaneWeaponsApplyTheirOnHitEffects() {
        ServerPlayer p = player();
        Item[] weapons = {Gear.BRASS_WARHAMMER.get(), Gear.RESONITE_RAPIER.get(), Gear.CINDER_CLEAVER.get(),
                Gear.FROSTBITE_SABER.get(), Gear.UMBRAL_SCYTHE.get(), Gear.GODBLADE.get()};
        LivingEntity[] hit = new LivingEntity[weapons.length];
        // Mana drops from 100 to 90 and health from 20 to 14, so gains from the hits below can be
        // measured.
        arcana(p).pool().drain(10);
        p.hurtServer(p.level(), p.damageSources().generic(), 6);
        for (int i = 0; i < weapons.length; i++) {
            p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(weapons[i]));
            hit[i] = golem(p);
            // Each weapon strikes a fresh golem, keeping the effects of each one apart.
            p.attack(hit[i]);
        }
        assertEquals(2, hit[0].getEffect(MobEffects.SLOWNESS).getAmplifier());
        // Across the six hits mana rose from 90 to 94 and health from 14 to 16.
        assertEquals(94, arcana(p).pool().mana(), 1e-6);
        assertEquals(120, hit[2].getRemainingFireTicks());
        assertEquals(60, hit[3].getTicksFrozen());
        assertEquals(1, hit[4].getEffect(MobEffects.WITHER).getAmplifier());
        assertEquals(16, p.getHealth(), 1e-4);
        assertTrue(hit[5].isDeadOrDying());
    }

    @Test
    void theTomeTeachesEverySpellAndFillsTheMana() {
        ServerPlayer p = player();
        Play.use(p, SpellScrollItem.of(Spell.WARD));
        arcana(p).pool().drain(70);
        Play.use(p, new ItemStack(Gear.TOME_OF_ALL_SPELLS.get()));
        assertEquals(Spell.values().length, arcana(p).known().size());
        // Ward was already known, so the tome reports one fewer than the total; a second use
        // reports 0 and the pool is filled to 100.
        assertEquals(Play.text("message.differential.tome.learned", Spell.values().length - 1), Play.chat(p));
        assertEquals(100, arcana(p).pool().mana(), 1e-9);
        Play.use(p, new ItemStack(Gear.TOME_OF_ALL_SPELLS.get()));
        assertEquals(Play.text("message.differential.tome.learned", 0), Play.chat(p));
    }

    // ---------------------------------------------------------------- the forge and the loom

    @Test
    void theForgeForgesAFocusFromItsPartsWhileHot() {
        BlockPos at = Play.site();
        // The player stands three blocks west, clear of the magma ring placed around the plates.
        ServerPlayer p = Play.player(at.offset(-3, 0, 0));
        BlockPos forge = at.above();
        Play.place(p, at, Differential.HOT_PLATE_ITEM.get());
        Play.place(p, forge, ArcaneRegistry.ARCANIST_FORGE_ITEM.get());
        // The forge sits on a hot plate and between two more, each plate among magma blocks.
        for (BlockPos m : new BlockPos[]{at.offset(0, 0, -1), at.offset(0, 0, 1), at.offset(1, 0, 0), at.offset(-1, 0, 0)}) {
            Play.place(p, m, Items.MAGMA_BLOCK);
        }
        for (BlockPos plate : new BlockPos[]{forge.offset(0, 0, -1), forge.offset(0, 0, 1)}) {
            Play.place(p, plate, Differential.HOT_PLATE_ITEM.get());
            for (BlockPos m : new BlockPos[]{plate.above(), plate.offset(1, 0, 0), plate.offset(-1, 0, 0)}) {
                Play.place(p, m, Items.MAGMA_BLOCK);
            }
        }
        ItemStack magma = new ItemStack(Items.MAGMA_BLOCK);
        // Magma is not a forge part, so the one-item stack is kept.
        Play.click(p, forge, magma);
        assertEquals(1, magma.getCount());

        p.setShiftKeyDown(true);
        // A sneaking empty-hand click sets the pattern, reported as staff.
        Play.click(p, forge, ItemStack.EMPTY);
        p.setShiftKeyDown(false);
        assertEquals(Play.text("message.differential.forge.pattern", Play.text("forge.differential.pattern.staff")), Play.overlay(p));
        for (Item part : new Item[]{Items.BLAZE_ROD, Differential.FINE_STEEL.get(), Items.DIAMOND}) {
            Play.click(p, forge, new ItemStack(part));
        }
        // Blaze rod, fine steel and diamond complete the staff at rare rank.
        assertEquals(Play.text("message.differential.forge.ready", Play.text("rank.differential.rare")), Play.overlay(p));
        Play.tick(4);
        p.getSystemMessages().clear();
        Play.useOn(p, forge, Direction.UP, new ItemStack(Differential.FIELD_KIT.get()));
        assertTrue(lines(p).contains(Play.text("message.differential.field_kit.forge_state",
                Play.text("forge.differential.pattern.staff"), name(Items.BLAZE_ROD), name(Differential.FINE_STEEL.get()),
                name(Items.DIAMOND))), lines(p).toString());
        var cold = dev.differential.core.diag.DiagnosticCode.BATCH_COLD;
        assertTrue(lines(p).contains(net.minecraft.network.chat.Component.translatableWithFallback(cold.causeKey(),
                cold.defaultCause()).getString()), lines(p).toString());
        // The field kit shows the parts and BATCH_COLD, and the block's HOT property is still
        // false.
        assertFalse(p.level().getBlockState(forge).getValue(dev.differential.mod.arcane.ArcanistForgeBlock.HOT));

        // After 3400 ticks the forge is hot, and an empty-hand click hands over a staff with rank
        // 2 and gem lux.
        Play.tick(3400);
        assertTrue(p.level().getBlockState(forge).getValue(dev.differential.mod.arcane.ArcanistForgeBlock.HOT));
        Play.click(p, forge, ItemStack.EMPTY);
        ItemStack staff = p.getInventory().getItem(0);
        assertTrue(staff.is(ArcaneRegistry.ARCANE_STAFF.get()), staff.toString());
        assertEquals(2, staff.get(ArcaneRegistry.RANK.get()));
        assertEquals("lux", staff.get(ArcaneRegistry.GEM.get()));
    }

    @Test
    void theLoomWeavesAGarmentOnlyFromItsPatternsOwnTrim() {
        ServerPlayer p = player();
        BlockPos loom = p.blockPosition().offset(0, 0, 2);
        Play.place(p, loom, ArcaneRegistry.ARCANE_LOOM_ITEM.get());
        ItemStack stick = new ItemStack(Items.STICK);
        // A stick is refused; the overlay asks for the robe's 8 string and its infused-gold trim,
        // marked missing.
        Play.click(p, loom, stick);
        assertEquals(1, stick.getCount());
        assertEquals(Play.text("message.differential.loom.needs_trim", Play.text("loom.differential.pattern.robe"), 0, 8,
                Play.text(Differential.INFUSED_GOLD.get().getDescriptionId()), "✘"), Play.overlay(p));
        Play.click(p, loom, new ItemStack(Differential.INFUSED_STRING.get(), 8));
        // Leather is not the robe's trim, so even with 8 string loaded the trim stays marked
        // missing.
        Play.click(p, loom, new ItemStack(Differential.INFUSED_LEATHER.get()));
        String robe = Play.text("loom.differential.pattern.robe");
        String gold = Play.text(Differential.INFUSED_GOLD.get().getDescriptionId());
        assertEquals(Play.text("message.differential.loom.needs_trim", robe, 8, 8, gold, "✘"), Play.overlay(p));
        p.getInventory().clearContent();
        // With the inventory cleared, an empty-hand click on the unfinished load hands back all
        // the string and the leather.
        Play.click(p, loom, ItemStack.EMPTY);
        assertEquals(8, StartTest.count(p, new ItemStack(Differential.INFUSED_STRING.get())));
        assertEquals(1, StartTest.count(p, new ItemStack(Differential.INFUSED_LEATHER.get())));

        Play.click(p, loom, new ItemStack(Differential.INFUSED_STRING.get(), 8));
        Play.click(p, loom, new ItemStack(Differential.INFUSED_GOLD.get()));
        // With infused gold as trim the mark turns to ✔, and an empty-hand click weaves one robe.
        assertEquals(Play.text("message.differential.loom.needs_trim", robe, 8, 8, gold, "✔"), Play.overlay(p));
        Play.click(p, loom, ItemStack.EMPTY);
        assertEquals(1, StartTest.count(p, new ItemStack(ArcaneRegistry.ARCANE_ROBE.get())));

        p.setShiftKeyDown(true);
        // A sneaking empty-hand click moves to the next pattern, a skirt needing 7.
        Play.click(p, loom, ItemStack.EMPTY);
        p.setShiftKeyDown(false);
        assertEquals(Play.text("message.differential.loom.needs", Play.text("loom.differential.pattern.skirt"), 0, 7), Play.overlay(p));
    }

    // ---------------------------------------------------------------- materials

    @Test
    void everyMaterialBlockPlacesFromItsItemAndTheResourcesFeedTheForge() {
        ServerPlayer p = player();
        List<Item> items = new java.util.ArrayList<>();
        // Gathers every catalogue item plus the raw resources; only block items are placed below.
        Materials.catalogue((stack, visibility) -> items.add(stack.getItem()));
        Materials.RESOURCES.forEach(i -> items.add(i.get()));
        BlockPos at = p.blockPosition().offset(-7, 0, -7);
        int blocks = 0;
        for (Item item : items) {
            if (!(item instanceof BlockItem b)) continue;
            // Places in a 15-wide grid from (−7, −7); after 105 blocks one row is skipped, because
            // row 7, column 7 is the player's own block.
            BlockPos pos = at.offset(blocks % 15, 0, blocks / 15 + (blocks >= 105 ? 1 : 0));
            Play.place(p, pos, item);
            assertSame(b.getBlock(), p.level().getBlockState(pos).getBlock(), item.toString());
            // Each block is cleared back to air once checked, leaving the site as it was.
            p.level().setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
            blocks++;
        }
        assertTrue(blocks > 40, "blocks: " + blocks);
        assertEquals(15, Materials.ARC_LAMP.get().defaultBlockState().getLightEmission());
        assertEquals(3, Materials.RESONITE_ORE.get().defaultBlockState().getLightEmission());

        BlockPos forge = p.blockPosition().offset(0, 0, 2);
        Play.place(p, forge, ArcaneRegistry.ARCANIST_FORGE_ITEM.get());
        Play.click(p, forge, new ItemStack(Items.STICK));
        Play.click(p, forge, new ItemStack(Materials.BRASS_INGOT.get()));
        Play.click(p, forge, new ItemStack(Materials.RESONITE_SHARD.get()));
        // A stick, brass ingot and resonite shard make a forge load that is ready at uncommon
        // rank.
        assertEquals(Play.text("message.differential.forge.ready", Play.text("rank.differential.uncommon")), Play.overlay(p));
    }

    // ---------------------------------------------------------------- a refused input, the Equinox blade

    @Test
    void anInputThatCannotGoInNowIsRefusedAndLeavesTheLoadedMachineAsItWas() {
        ServerPlayer p = player();
        // Each row holds the machine item, the stack it is loaded with and an item it must then
        // refuse.
        Object[][] machines = {{Differential.STROKE_PRESS_ITEM.get(), new ItemStack(Items.COPPER_INGOT, 7), Items.IRON_INGOT},
                {ArcaneRegistry.ARCANIST_FORGE_ITEM.get(), new ItemStack(Items.BLAZE_ROD), Items.STICK},
                {ArcaneRegistry.ARCANE_LOOM_ITEM.get(), new ItemStack(Differential.INFUSED_GOLD.get()), Differential.INFUSED_LEATHER.get()},
                {Thermocline.WEATHERWEAVING_STATION.get(), new ItemStack(Thermocline.COOLWEAVE_LINING.get()), Thermocline.WARMWEAVE_LINING.get()}};
        for (int i = 0; i < machines.length; i++) {
            // Machines stand two blocks apart along x, two blocks south of the player.
            BlockPos at = p.blockPosition().offset(2 * i - 3, 0, 2);
            ItemStack load = (ItemStack) machines[i][1], refused = new ItemStack((ItemLike) machines[i][2]);
            Play.place(p, at, (ItemLike) machines[i][0]);
            // A copy is loaded, so load keeps its own count for the comparisons below.
            Play.click(p, at, load.copy());
            assertEquals(InteractionResult.FAIL, Play.click(p, at, refused), refused.toString());
            assertEquals(1, refused.getCount());
            assertEquals(0, StartTest.count(p, load), "nothing handed back");
            Play.click(p, at, ItemStack.EMPTY);
            // An empty-hand click then gives back the whole original load, showing the refusal did
            // not disturb it.
            assertEquals(load.getCount(), StartTest.count(p, load), "still loaded: " + load);
        }
    }

    @Test
    void theEquinoxBladeHurtsABurningFoeFourMoreThanAFreshOne() {
        ServerPlayer p = player();
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ThermoMobs.EQUINOX_BLADE.get()));
        LivingEntity fresh = golem(p), burning = golem(p);
        burning.igniteForSeconds(5.0f);
        p.attack(fresh);
        p.attack(burning);
        // Both golems start at equal health, so the burning one ends exactly 4 lower.
        assertEquals(fresh.getHealth() - 4.0f, burning.getHealth(), 1e-4);
    }

    @Test
    void thePyroclastMaulEruptsOnTheFoesBesideItsTargetAndSparesAPlayerThere() {
        ServerPlayer p = player();
        p.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ThermoMobs.PYROCLAST_MAUL.get()));
        LivingEntity target = golem(p), foe = golem(p);
        // A second player stands on the target's block, where the eruption must neither hurt nor
        // ignite them.
        ServerPlayer beside = Play.player(BlockPos.containing(target.position()));
        p.attack(target);
        assertTrue(foe.getHealth() < foe.getMaxHealth(), "the foe beside it is hurt");
        assertEquals(beside.getMaxHealth(), beside.getHealth(), 1e-4);
        assertFalse(beside.isOnFire());
    }
}
