/*
 * Boots the mod through the launcher and checks its start-up state. Every static deferred holder
 * in the listed registrar classes must resolve, and the mod's entity types must number exactly 23,
 * each living one with default attributes. The common config must be attached to the first mod
 * container. A first login must hand out the engineering log and a welcome only once.
 */
package dev.differential.mod;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The mod booted by the launcher, as the host starts it. */
class StartTest {

    /**
     * Class names are relative to dev.differential.mod and are loaded by name, so a moved or
     * renamed registrar must be renamed here too, or Class.forName throws.
     */
    static final List<String> REGISTRARS = List.of("Differential", "arcane.ArcaneRegistry", "arcane.Gear",
            "material.Materials", "works.Works", "works.WorksPower", "works.WorksMachines", "works.WorksGear",
            "works.WorksLogistics", "works.WorksFactory", "works.WorksBuilding", "world.Thermocline", "world.Climate",
            "world.ThermoMobs", "world.SovereignRegistry", "boss.Bosses");

    @Test
    void everyDeclaredEntryIsRegisteredAndEveryCreatureHasAttributes() throws Exception {
        Launcher host = Launcher.boot();
        int holders = 0;
        for (String name : REGISTRARS) {
            for (Field f : Class.forName("dev.differential.mod." + name).getDeclaredFields()) {
                // Only static DeferredHolder fields count; instance fields are skipped because
                // reading them with a null receiver would fail.
                if (!Modifier.isStatic(f.getModifiers()) || !DeferredHolder.class.isAssignableFrom(f.getType())) continue;
                // Registrar fields may be private, so access is opened before reading.
                f.setAccessible(true);
                DeferredHolder<?, ?> holder = (DeferredHolder<?, ?>) f.get(null);
                // The failure message names the class and field, so an unresolved holder points
                // straight at its declaration.
                assertNotNull(holder.get(), name + "." + f.getName());
                holders++;
            }
        }
        // A floor, not an exact count, so the loop cannot pass vacuously if the fields stopped
        // matching the filter.
        assertTrue(holders > 300, "holders checked: " + holders);
        long types = 0;
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("differential")) continue;
            types++;
            // A sample instance is created to tell living types apart; a null from create fails
            // instanceof and is skipped.
            if (type.create(host.overworld, null) instanceof LivingEntity) {
                assertNotNull(DefaultAttributes.getSupplier(type), type.toString());
            }
        }
        assertEquals(23, types);
        assertTrue(host.containers.get(0).getConfigs().stream()
                .anyMatch(c -> c.getType() == ModConfig.Type.COMMON && c.getSpec() == Config.SPEC));
    }

    @Test
    void aFirstJoinGetsTheEngineeringLogAndAWelcomeButASecondDoesNot() {
        Launcher host = Launcher.boot();
        ServerPlayer player = host.login("Newcomer");
        assertEquals(1, count(player, Differential.ENGINEERING_LOG.get().getDefaultInstance()));
        String welcome = Component.translatable("quest.differential.welcome").getString();
        assertTrue(player.getSystemMessages().stream().anyMatch(m -> m.getString().equals(welcome)));
        int messages = player.getSystemMessages().size();
        // Replays the login event by hand to show the first-join grant is guarded: the log count
        // and the message count must both stay unchanged.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertEquals(1, count(player, Differential.ENGINEERING_LOG.get().getDefaultInstance()));
        assertEquals(messages, player.getSystemMessages().size());
    }

    /**
     * Sums stack sizes over every inventory slot holding the same item as like; the count of like
     * itself is ignored.
     */
    static int count(ServerPlayer player, ItemStack like) {
        int n = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack s = player.getInventory().getItem(slot);
            if (s.is(like.getItem())) n += s.getCount();
        }
        return n;
    }

}
