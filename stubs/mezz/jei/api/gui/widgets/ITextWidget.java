// Stand-in for JEI's mezz.jei.api.gui.widgets.ITextWidget (not the real interface): a block of wrapped text.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.IPlaceable;

public interface ITextWidget extends IPlaceable<ITextWidget> {
    ITextWidget setColor(int color);
}
