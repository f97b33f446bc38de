// Stand-in for JEI's mezz.jei.api.recipe.IFocusGroup (not the real interface): the focused ingredients of a lookup.
package mezz.jei.api.recipe;

public interface IFocusGroup {
    IFocusGroup EMPTY = new IFocusGroup() {
    };
}
