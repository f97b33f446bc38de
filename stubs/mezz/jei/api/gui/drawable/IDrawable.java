// Stand-in for JEI's mezz.jei.api.gui.drawable.IDrawable (not the real interface): something JEI can draw.
package mezz.jei.api.gui.drawable;

/**
 * No size or draw methods here, unlike JEI.
 */
public interface IDrawable {
}
