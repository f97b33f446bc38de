// Stand-in for JEI's mezz.jei.api.gui.widgets.IRecipeExtrasBuilder (not the real interface): adds widgets to a recipe.
package mezz.jei.api.gui.widgets;

import java.util.List;

import mezz.jei.api.gui.placement.IPlaceable;
import net.minecraft.network.chat.FormattedText;

public interface IRecipeExtrasBuilder {
    IPlaceable<?> addAnimatedRecipeArrowWidget(int ticksPerCycle);

    IPlaceable<?> addAnimatedRecipeFlameWidget(int cookTime);

    ITextWidget addText(List<FormattedText> text, int maxWidth, int maxHeight);
}
