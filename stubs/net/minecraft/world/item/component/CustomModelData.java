// Stand-in for Minecraft's net.minecraft.world.item.component.CustomModelData (not the real record): values an item
// model can read.
package net.minecraft.world.item.component;

import java.util.List;

public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
}
