// Stand-in for Minecraft's net.minecraft.client.DeltaTracker (not the real interface): the partial tick of a frame.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = fixed(1.0F);
    DeltaTracker ZERO = fixed(0.0F);

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getGameTimeDeltaTicks();

    static DeltaTracker fixed(float partialTick) {
        return new DeltaTracker() {
            @Override
            public float getGameTimeDeltaPartialTick(boolean runsNormally) {
                return partialTick;
            }

            @Override
            public float getGameTimeDeltaTicks() {
                return 1.0F;
            }
        };
    }
}
