// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType (not the real record): a kind of damage, by
// its message id (death.attack.<msgId>) and the food exhaustion it causes.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
