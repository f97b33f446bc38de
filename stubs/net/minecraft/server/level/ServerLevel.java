// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (not the real class): a server-side level of a
// MinecraftServer. Its tick posts LevelTickEvent.Pre, now and then spawns creatures near its players (NaturalSpawns),
// runs block-entity tickers, ticks entities (with EntityTickEvent), runs queued block events, posts LevelTickEvent.Post,
// sends the changed blocks to its clients and advances the game time.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEventPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawns;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final List<BlockEvent> blockEvents = new ArrayList<>();
    private final RecipeManager recipes = new RecipeManager();
    private final List<ClientGamePacketListener> clients = new ArrayList<>();
    private final java.util.Set<BlockPos> changed = new java.util.LinkedHashSet<>();
    private final java.util.Map<Entity, java.util.Set<ServerPlayer>> seenBy = new java.util.IdentityHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.registryAccess(), RandomSource.create());
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public RecipeManager recipeAccess() { return recipes; }

    /** Connects a client (its packet listener) to this level: block changes, block events and particles are delivered to it. */
    public void addClient(ClientGamePacketListener client) { clients.add(client); }

    /** Marks the position changed: at the end of the tick its state and block entity update go to the clients. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (!clients.isEmpty()) changed.add(pos.immutable());
    }

    /** Each changed position's block state, then its block entity's update packet (if it makes one), to the clients. */
    private void broadcastChanges() {
        List<BlockPos> now = List.copyOf(changed);
        changed.clear();
        for (BlockPos pos : now) {
            send(new ClientboundBlockUpdatePacket(pos, getBlockState(pos)));
            BlockEntity be = getBlockEntity(pos);
            Packet<ClientGamePacketListener> packet = be == null ? null : be.getUpdatePacket();
            if (packet != null) send(packet);
        }
    }

    private void send(Packet<ClientGamePacketListener> packet) {
        for (ClientGamePacketListener client : List.copyOf(clients)) packet.handle(client);
    }

    /** The player leaves this level at once (for another level); it is not marked removed. */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        entities.remove(player);
    }

    public void setDayTime(long time) { this.dayTime = time; }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    /** One server tick of this level. */
    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        if (gameTime % NaturalSpawns.PERIOD == 0) for (Entity e : List.copyOf(entities)) if (e instanceof ServerPlayer p) NaturalSpawns.spawnNear(this, p);
        tickBlockEntities();
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) continue;
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity));
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        track();
        entities.removeIf(Entity::isRemoved);
        runBlockEvents();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
        broadcastChanges();
        gameTime++;
        dayTime++;
    }

    /** Each entity starts being seen by the players of this level within its tracking range and stops when they leave it or it goes. */
    private void track() {
        for (Entity e : List.copyOf(entities)) {
            if (e instanceof ServerPlayer) continue;
            java.util.Set<ServerPlayer> seers = seenBy.computeIfAbsent(e, k -> new java.util.LinkedHashSet<>());
            double range = e.getType().clientTrackingRange() * 16.0;
            for (ServerPlayer p : getEntitiesOfClass(ServerPlayer.class, e.getBoundingBox().inflate(range), q -> true)) {
                double dx = p.getX() - e.getX(), dz = p.getZ() - e.getZ();
                if (!e.isRemoved() && dx * dx + dz * dz <= range * range && seers.add(p)) e.startSeenByPlayer(p);
            }
            for (ServerPlayer p : List.copyOf(seers)) {
                double dx = p.getX() - e.getX(), dz = p.getZ() - e.getZ();
                if (e.isRemoved() || p.isRemoved() || p.level() != this || dx * dx + dz * dz > range * range) {
                    seers.remove(p);
                    e.stopSeenByPlayer(p);
                }
            }
            if (e.isRemoved()) seenBy.remove(e);
        }
    }

    /** Queues the block event; it runs during this tick's block-event pass. */
    @Override
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        blockEvents.add(new BlockEvent(pos.immutable(), block, id, param));
    }

    private void runBlockEvents() {
        while (!blockEvents.isEmpty()) {
            List<BlockEvent> now = List.copyOf(blockEvents);
            blockEvents.clear();
            for (BlockEvent e : now) {
                BlockState state = getBlockState(e.pos);
                if (state.is(e.block) && state.triggerEvent(this, e.pos, e.id, e.param)) {
                    send(new ClientboundBlockEventPacket(e.pos, e.block, e.id, e.param));
                }
            }
        }
    }

    private record BlockEvent(BlockPos pos, Block block, int id, int param) {
    }

    /** Sends the particles to the clients of this level; answers how many clients got them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        send(new ClientboundLevelParticlesPacket(particle, x, y, z, dx, dy, dz, speed, count));
        return clients.size();
    }

    /**
     * An explosion: entities within twice the radius take damage falling off with distance (the stand-in breaks no
     * blocks and sets no fire).
     */
    public void explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire,
                        Level.ExplosionInteraction interaction) {
        Vec3 center = new Vec3(x, y, z);
        double reach = radius * 2.0;
        DamageSource damage = damageSources().generic();
        for (Entity e : getEntities(null, new AABB(center, center).inflate(reach))) {
            double dist = e.position().distanceTo(center);
            if (dist > reach) continue;
            double impact = 1.0 - dist / reach;
            e.hurtServer(this, damage, (float) (impact * reach * 4.0));
        }
    }
}
