// Stand-in for Minecraft's net.minecraft.client.Minecraft (not the real class): the client in this process: player, level, screen, renderers and models, without a window.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable MultiPlayerGameMode gameMode;
    public @Nullable Screen screen;

    private final ModelManager modelManager = new ModelManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private EntityModelSet entityModels = new EntityModelSet(Map.of());
    private List<RegisterGuiLayersEvent.Entry> guiLayers = List.of();
    private final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> specialModelTypes =
            new LinkedHashMap<>();
    private @Nullable ServerPlayer serverPlayer;
    private @Nullable ServerLevel serverLevel;
    private @Nullable AbstractContainerMenu shownServerMenu;
    private int guiWidth = 480;
    private int guiHeight = 270;

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /**
     * The client part of loading: posts the client registration events on the mod bus (menu screens, key
     * mappings, particle providers, model layers, renderers, standalone and special models, HUD layers), then
     * bakes the model layers and builds the renderers.
     */
    public void loadClient(IEventBus modBus) {
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterKeyMappingsEvent(options));
        modBus.post(new RegisterParticleProvidersEvent(particleEngine));

        EntityRenderersEvent.RegisterLayerDefinitions layers = modBus.post(
                new EntityRenderersEvent.RegisterLayerDefinitions());
        entityModels = new EntityModelSet(Map.copyOf(layers.layers()));

        EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        entityRenderDispatcher.createRenderers(renderers.entityRenderers(),
                new EntityRendererProvider.Context(entityModels, itemModelResolver));
        blockEntityRenderDispatcher.createRenderers(renderers.blockEntityRenderers(),
                new BlockEntityRendererProvider.Context(itemModelResolver, entityModels));

        ModelEvent.RegisterStandalone standalone = modBus.post(new ModelEvent.RegisterStandalone());
        modelManager.bakeStandalone(standalone.models());

        RegisterSpecialModelRendererEvent special = modBus.post(new RegisterSpecialModelRendererEvent());
        specialModelTypes.putAll(special.types());

        RegisterGuiLayersEvent gui = modBus.post(new RegisterGuiLayersEvent());
        guiLayers = List.copyOf(gui.layers());
    }

    /**
     * Joins a world: the client level, the local player in it, and the server player it plays as; the client's
     * connection joins the server player's level, which sends it block changes, block events and particles.
     */
    public void joinWorld(ClientLevel level, LocalPlayer player, ServerPlayer serverPlayer) {
        this.level = level;
        this.serverLevel = serverPlayer.level();
        serverLevel.addClient(new ClientPacketListener(level));
        this.player = player;
        this.serverPlayer = serverPlayer;
        this.gameMode = new MultiPlayerGameMode(this);
        this.shownServerMenu = null;
        for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) {
            if (type.syncCodec() != null && serverPlayer.hasData(type)) {
                copySynced(type);
            }
        }
        serverPlayer.takeSyncRequests();
    }

    /**
     * The client half of the server's sync, run each tick: the level's game time; attachment values the server asked to sync are
     * encoded, decoded and set on the local player; its position and inventory are copied; a menu the server
     * opened gets its client copy (built by its menu type from the data its opener wrote) and the screen
     * registered for its type; the open menu's slots and data ints are copied to the client copy; a menu the
     * server closed closes its screen. The menu title is not kept by the server player, so the screen gets an
     * empty one.
     */
    public void receiveSyncedData() {
        if (serverPlayer == null || player == null || level == null || serverLevel == null) {
            return;
        }
        level.setTimeFromServer(serverLevel.getGameTime());
        for (AttachmentType<?> type : serverPlayer.takeSyncRequests()) {
            copySynced(type);
        }
        player.snapTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(),
                serverPlayer.getXRot());
        Inventory from = serverPlayer.getInventory();
        Inventory to = player.getInventory();
        for (int i = 0; i < from.getContainerSize(); i++) {
            if (!ItemStack.matches(from.getItem(i), to.getItem(i))) {
                to.setItem(i, from.getItem(i).copy());
            }
        }
        to.setSelectedSlot(from.getSelectedSlot());
        AbstractContainerMenu serverMenu = serverPlayer.containerMenu;
        if (serverMenu != shownServerMenu) {
            shownServerMenu = serverMenu;
            if (player.containerMenu != null && screen instanceof MenuAccess<?>) {
                setScreen(null);
            }
            player.containerMenu = null;
            RegistryFriendlyByteBuf data = serverPlayer.getOpenedMenuData();
            if (serverMenu != null && data != null) {
                RegistryFriendlyByteBuf copy = new RegistryFriendlyByteBuf(data.copy(),
                        serverPlayer.level().registryAccess());
                AbstractContainerMenu clientMenu = serverMenu.getType().create(serverMenu.containerId,
                        player.getInventory(), copy);
                player.containerMenu = clientMenu;
                openMenuScreen(clientMenu, Component.empty());
            }
        }
        AbstractContainerMenu clientMenu = player.containerMenu;
        if (serverMenu != null && clientMenu != null && clientMenu.containerId == serverMenu.containerId) {
            int[] values = serverMenu.getDataValues();
            for (int i = 0; i < values.length; i++) {
                clientMenu.setData(i, values[i]);
            }
            for (int i = 0; i < Math.min(serverMenu.slots.size(), clientMenu.slots.size()); i++) {
                clientMenu.slots.get(i).set(serverMenu.slots.get(i).getItem().copy());
            }
        }
    }

    private <T> void copySynced(AttachmentType<T> type) {
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = type.syncCodec();
        if (codec == null || serverPlayer == null || player == null) {
            return;
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                serverPlayer.level().registryAccess());
        codec.encode(buf, serverPlayer.getData(type));
        player.setData(type, codec.decode(buf));
    }

    /** The server-side player of this client (the connection's other end, here in the same process). */
    public @Nullable ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(guiWidth, guiHeight);
        }
    }

    /** Shows a client menu with the screen registered for its type (none: nothing opens, as in the game). */
    public @Nullable Screen openMenuScreen(AbstractContainerMenu menu, Component title) {
        if (player == null) {
            return null;
        }
        Screen s = MenuScreens.create(menu, player.getInventory(), title);
        if (s != null) {
            setScreen(s);
        }
        return s;
    }

    /** One client tick: what the server synced, key presses and listeners, the open screen, the particles. */
    public void tick() {
        receiveSyncedData();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) {
            screen.tick();
        }
        particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One GUI frame: the HUD layers, then the open screen, recorded. */
    public GuiGraphicsExtractor extractGui(int mouseX, int mouseY, float partialTick) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(guiWidth, guiHeight);
        DeltaTracker delta = DeltaTracker.fixed(partialTick);
        for (RegisterGuiLayersEvent.Entry layer : guiLayers) {
            layer.layer().render(graphics, delta);
        }
        if (screen != null) {
            screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        return graphics;
    }

    /** Extracts and submits one entity (camera at the origin), returning what was submitted. */
    public SubmitNodeStorage renderEntity(Entity entity, float partialTick) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        EntityRenderState state = entityRenderDispatcher.extractEntity(entity, partialTick);
        entityRenderDispatcher.submit(state, new CameraRenderState(), state.x, state.y, state.z, new PoseStack(),
                storage);
        return storage;
    }

    /** Extracts and submits the client level's block entity at the position (camera at the origin), returning what was submitted. */
    public SubmitNodeStorage renderBlockEntity(BlockPos pos, float partialTick) {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        BlockEntity blockEntity = level == null ? null : level.getBlockEntity(pos);
        if (blockEntity != null) {
            blockEntityRenderDispatcher.submit(blockEntity, partialTick, new CameraRenderState(), new PoseStack(),
                    storage);
        }
        return storage;
    }

    public List<RegisterGuiLayersEvent.Entry> guiLayers() {
        return guiLayers;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }
}
