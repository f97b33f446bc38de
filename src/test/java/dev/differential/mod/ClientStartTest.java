/*
 * Boots the game client and checks that the mod's client-side registrations are in place. For each
 * entity, particle and menu type whose registry id is in the "differential:" namespace, it looks
 * up the matching renderer, particle or screen. It then counts the mod's block entity renderers,
 * key mappings and GUI layers against fixed totals. Everything runs as one test after a single
 * boot, so the first failing assertion skips the checks after it.
 */
package dev.differential.mod;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.fml.loading.Launcher;
import org.junit.jupiter.api.Test;


import static org.junit.jupiter.api.Assertions.*;

/** The client start registers every client listener of the mod. */
class ClientStartTest {

    /**
     * Compares the id's string form, so "differential:x" counts and "minecraft:x" does not; a null
     * id throws a NullPointerException.
     */
    static boolean ours(Object id) {
        return id.toString().startsWith("differential:");
    }

    @Test
    void everyEntityParticleAndMenuTypeHasItsClientPart() {
        Launcher host = Launcher.boot();
        Minecraft mc = Minecraft.getInstance();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (ours(BuiltInRegistries.ENTITY_TYPE.getKey(type))) {
                assertNotNull(mc.getEntityRenderDispatcher().renderers().get(type), type.toString());
            }
        }
        // Only renderers keyed by one of the mod's block entity types are counted, and the total
        // must be exactly 15, so adding or removing one means changing this number.
        assertEquals(15, mc.getBlockEntityRenderDispatcher().renderers().keySet().stream()
                .filter(t -> ours(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(t))).count());
        int particles = 0;
        for (ParticleType<?> type : BuiltInRegistries.PARTICLE_TYPE) {
            if (!ours(BuiltInRegistries.PARTICLE_TYPE.getKey(type))) continue;
            particles++;
            // The cast requires each of the mod's particle types to be a SimpleParticleType,
            // otherwise a ClassCastException is thrown; a null particle fails the test.
            assertNotNull(mc.particleEngine.createParticle((SimpleParticleType) type, mc.level, 0, 64, 0, 0, 0, 0));
        }
        assertEquals(4, particles);
        int menus = 0;
        for (MenuType<?> type : BuiltInRegistries.MENU) {
            if (!ours(BuiltInRegistries.MENU.getKey(type))) continue;
            menus++;
            // Each menu gets a fresh buffer holding the origin position and then a varint 0, in
            // that order, as its opening data; it also needs mc.player to be set after the boot.
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), host.registryAccess);
            buf.writeBlockPos(BlockPos.ZERO);
            buf.writeVarInt(0);
            var menu = type.create(1, mc.player.getInventory(), buf);
            assertNotNull(MenuScreens.create(menu, mc.player.getInventory(), Component.empty()), type.toString());
        }
        assertEquals(2, menus);
        // Key mappings are matched by the "key.differential." name prefix rather than by
        // namespace.
        assertEquals(2, mc.options.keyMappings().stream().filter(k -> k.getName().startsWith("key.differential.")).count());
        assertEquals(1, mc.guiLayers().stream().filter(l -> ours(l.id())).count());
    }
}
