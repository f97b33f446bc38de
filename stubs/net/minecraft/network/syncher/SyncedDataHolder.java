// Stand-in for Minecraft's net.minecraft.network.syncher.SyncedDataHolder (not the real interface): what owns
// synched data (an entity) and hears when a value changes.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
