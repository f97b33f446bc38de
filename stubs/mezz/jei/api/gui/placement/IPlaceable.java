// Stand-in for JEI's mezz.jei.api.gui.placement.IPlaceable (not the real interface): a widget with a position.
package mezz.jei.api.gui.placement;

public interface IPlaceable<THIS extends IPlaceable<THIS>> {
    THIS setPosition(int x, int y);
}
