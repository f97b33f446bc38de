// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (not the real class): the vanilla sounds the mod names,
// registered under minecraft: ids (the id is made from the field name, lower case, '_' read as '.').
package net.minecraft.sounds;

import java.util.Locale;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Loading the class registers every field's sound in the built-in sound registry. Plain fields
 * keep only the SoundEvent, and the others keep its holder reference. The ids made here differ
 * from the game's own. Minecraft's sound ids carry a category and keep underscores inside names,
 * such as block.amethyst_block.chime and entity.bat.death, where this stub gives
 * minecraft:amethyst.block.chime and minecraft:bat.death.
 */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = plain("AMETHYST_BLOCK_CHIME");
    public static final SoundEvent AMETHYST_BLOCK_HIT = plain("AMETHYST_BLOCK_HIT");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = plain("AMETHYST_BLOCK_RESONATE");
    public static final SoundEvent AMETHYST_CLUSTER_STEP = plain("AMETHYST_CLUSTER_STEP");
    public static final SoundEvent ANVIL_USE = plain("ANVIL_USE");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_IRON = holder("ARMOR_EQUIP_IRON");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_LEATHER = holder("ARMOR_EQUIP_LEATHER");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_NETHERITE = holder("ARMOR_EQUIP_NETHERITE");
    public static final SoundEvent BASALT_BREAK = plain("BASALT_BREAK");
    public static final SoundEvent BAT_DEATH = plain("BAT_DEATH");
    public static final SoundEvent BAT_HURT = plain("BAT_HURT");
    public static final SoundEvent BEACON_ACTIVATE = plain("BEACON_ACTIVATE");
    public static final SoundEvent BEACON_AMBIENT = plain("BEACON_AMBIENT");
    public static final SoundEvent BEACON_DEACTIVATE = plain("BEACON_DEACTIVATE");
    public static final SoundEvent BEACON_POWER_SELECT = plain("BEACON_POWER_SELECT");
    public static final SoundEvent BELL_RESONATE = plain("BELL_RESONATE");
    public static final SoundEvent BLAZE_AMBIENT = plain("BLAZE_AMBIENT");
    public static final SoundEvent BLAZE_BURN = plain("BLAZE_BURN");
    public static final SoundEvent BLAZE_DEATH = plain("BLAZE_DEATH");
    public static final SoundEvent BLAZE_HURT = plain("BLAZE_HURT");
    public static final SoundEvent BLAZE_SHOOT = plain("BLAZE_SHOOT");
    public static final SoundEvent BOTTLE_FILL = plain("BOTTLE_FILL");
    public static final SoundEvent BREEZE_JUMP = plain("BREEZE_JUMP");
    public static final SoundEvent BREEZE_SHOOT = plain("BREEZE_SHOOT");
    public static final SoundEvent BUCKET_EMPTY = plain("BUCKET_EMPTY");
    public static final SoundEvent BUCKET_FILL = plain("BUCKET_FILL");
    public static final SoundEvent CHAIN_BREAK = plain("CHAIN_BREAK");
    public static final Holder.Reference<SoundEvent> CROSSBOW_LOADING_END = holder("CROSSBOW_LOADING_END");
    public static final Holder.Reference<SoundEvent> CROSSBOW_LOADING_MIDDLE = holder("CROSSBOW_LOADING_MIDDLE");
    public static final Holder.Reference<SoundEvent> CROSSBOW_LOADING_START = holder("CROSSBOW_LOADING_START");
    public static final SoundEvent CROSSBOW_SHOOT = plain("CROSSBOW_SHOOT");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = plain("ENCHANTMENT_TABLE_USE");
    public static final SoundEvent ENDERMAN_TELEPORT = plain("ENDERMAN_TELEPORT");
    public static final SoundEvent ENDER_DRAGON_GROWL = plain("ENDER_DRAGON_GROWL");
    public static final SoundEvent ENDER_EYE_DEATH = plain("ENDER_EYE_DEATH");
    public static final SoundEvent END_PORTAL_SPAWN = plain("END_PORTAL_SPAWN");
    public static final SoundEvent EVOKER_AMBIENT = plain("EVOKER_AMBIENT");
    public static final SoundEvent EVOKER_CAST_SPELL = plain("EVOKER_CAST_SPELL");
    public static final SoundEvent EVOKER_DEATH = plain("EVOKER_DEATH");
    public static final SoundEvent EVOKER_HURT = plain("EVOKER_HURT");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = plain("EVOKER_PREPARE_SUMMON");
    public static final SoundEvent EVOKER_PREPARE_WOLOLO = plain("EVOKER_PREPARE_WOLOLO");
    public static final SoundEvent FIRECHARGE_USE = plain("FIRECHARGE_USE");
    public static final Holder.Reference<SoundEvent> GENERIC_EXPLODE = holder("GENERIC_EXPLODE");
    public static final SoundEvent GLASS_BREAK = plain("GLASS_BREAK");
    public static final SoundEvent GLASS_HIT = plain("GLASS_HIT");
    public static final SoundEvent GLASS_PLACE = plain("GLASS_PLACE");
    public static final SoundEvent GUARDIAN_ATTACK = plain("GUARDIAN_ATTACK");
    public static final SoundEvent ILLUSIONER_AMBIENT = plain("ILLUSIONER_AMBIENT");
    public static final SoundEvent ILLUSIONER_DEATH = plain("ILLUSIONER_DEATH");
    public static final SoundEvent ILLUSIONER_HURT = plain("ILLUSIONER_HURT");
    public static final SoundEvent ILLUSIONER_MIRROR_MOVE = plain("ILLUSIONER_MIRROR_MOVE");
    public static final SoundEvent IRON_GOLEM_ATTACK = plain("IRON_GOLEM_ATTACK");
    public static final SoundEvent IRON_GOLEM_DEATH = plain("IRON_GOLEM_DEATH");
    public static final SoundEvent IRON_GOLEM_HURT = plain("IRON_GOLEM_HURT");
    public static final SoundEvent ITEM_FRAME_ADD_ITEM = plain("ITEM_FRAME_ADD_ITEM");
    public static final SoundEvent ITEM_FRAME_REMOVE_ITEM = plain("ITEM_FRAME_REMOVE_ITEM");
    public static final SoundEvent ITEM_FRAME_ROTATE_ITEM = plain("ITEM_FRAME_ROTATE_ITEM");
    public static final SoundEvent ITEM_PICKUP = plain("ITEM_PICKUP");
    public static final SoundEvent LAVA_AMBIENT = plain("LAVA_AMBIENT");
    public static final SoundEvent LEAD_BREAK = plain("LEAD_BREAK");
    public static final SoundEvent LEAD_TIED = plain("LEAD_TIED");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = plain("LIGHTNING_BOLT_IMPACT");
    public static final SoundEvent PHANTOM_FLAP = plain("PHANTOM_FLAP");
    public static final SoundEvent PHANTOM_SWOOP = plain("PHANTOM_SWOOP");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = plain("PLAYER_ATTACK_SWEEP");
    public static final SoundEvent PLAYER_HURT_FREEZE = plain("PLAYER_HURT_FREEZE");
    public static final SoundEvent PLAYER_LEVELUP = plain("PLAYER_LEVELUP");
    public static final SoundEvent POLAR_BEAR_AMBIENT = plain("POLAR_BEAR_AMBIENT");
    public static final SoundEvent POLAR_BEAR_DEATH = plain("POLAR_BEAR_DEATH");
    public static final SoundEvent POLAR_BEAR_HURT = plain("POLAR_BEAR_HURT");
    public static final SoundEvent POLAR_BEAR_WARNING = plain("POLAR_BEAR_WARNING");
    public static final SoundEvent PORTAL_TRAVEL = plain("PORTAL_TRAVEL");
    public static final SoundEvent POWDER_SNOW_STEP = plain("POWDER_SNOW_STEP");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = plain("RESPAWN_ANCHOR_CHARGE");
    public static final SoundEvent SHULKER_HURT_CLOSED = plain("SHULKER_HURT_CLOSED");
    public static final SoundEvent SILVERFISH_AMBIENT = plain("SILVERFISH_AMBIENT");
    public static final SoundEvent SILVERFISH_DEATH = plain("SILVERFISH_DEATH");
    public static final SoundEvent SMITHING_TABLE_USE = plain("SMITHING_TABLE_USE");
    public static final SoundEvent SNOW_GOLEM_SHOOT = plain("SNOW_GOLEM_SHOOT");
    public static final Holder.Reference<SoundEvent> SOUL_ESCAPE = holder("SOUL_ESCAPE");
    public static final SoundEvent TOTEM_USE = plain("TOTEM_USE");
    public static final Holder.Reference<SoundEvent> TRIDENT_THROW = holder("TRIDENT_THROW");
    public static final SoundEvent TRIPWIRE_CLICK_ON = plain("TRIPWIRE_CLICK_ON");
    public static final SoundEvent TRIPWIRE_DETACH = plain("TRIPWIRE_DETACH");
    public static final SoundEvent UI_LOOM_TAKE_RESULT = plain("UI_LOOM_TAKE_RESULT");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = plain("UI_TOAST_CHALLENGE_COMPLETE");
    public static final SoundEvent VEX_AMBIENT = plain("VEX_AMBIENT");
    public static final SoundEvent VEX_DEATH = plain("VEX_DEATH");
    public static final SoundEvent VEX_HURT = plain("VEX_HURT");
    public static final SoundEvent WANDERING_TRADER_AMBIENT = plain("WANDERING_TRADER_AMBIENT");
    public static final SoundEvent WANDERING_TRADER_DEATH = plain("WANDERING_TRADER_DEATH");
    public static final SoundEvent WANDERING_TRADER_HURT = plain("WANDERING_TRADER_HURT");
    public static final SoundEvent WANDERING_TRADER_NO = plain("WANDERING_TRADER_NO");
    public static final SoundEvent WANDERING_TRADER_TRADE = plain("WANDERING_TRADER_TRADE");
    public static final SoundEvent WANDERING_TRADER_YES = plain("WANDERING_TRADER_YES");
    public static final SoundEvent WARDEN_SONIC_BOOM = plain("WARDEN_SONIC_BOOM");
    public static final SoundEvent WARDEN_SONIC_CHARGE = plain("WARDEN_SONIC_CHARGE");
    public static final SoundEvent WITHER_BREAK_BLOCK = plain("WITHER_BREAK_BLOCK");
    public static final SoundEvent WITHER_SHOOT = plain("WITHER_SHOOT");
    public static final SoundEvent WITHER_SPAWN = plain("WITHER_SPAWN");
    public static final SoundEvent WOOD_BREAK = plain("WOOD_BREAK");
    public static final SoundEvent WOOD_HIT = plain("WOOD_HIT");
    public static final SoundEvent WOOD_PLACE = plain("WOOD_PLACE");
    public static final SoundEvent WOOL_PLACE = plain("WOOL_PLACE");

    private static Holder.Reference<SoundEvent> holder(String field) {
        // Every underscore becomes a dot, so ARMOR_EQUIP_IRON is registered here as
        // minecraft:armor.equip.iron, while the game registers that sound as
        // item.armor.equip_iron.
        Identifier id = Identifier.withDefaultNamespace(field.toLowerCase(Locale.ROOT).replace('_', '.'));
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, ResourceKey.create(BuiltInRegistries.SOUND_EVENT.key(), id),
                SoundEvent.createVariableRangeEvent(id));
    }

    private static SoundEvent plain(String field) {
        return holder(field).value();
    }
}
