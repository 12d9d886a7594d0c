package unnamed;

/**
 * One option of the photo options sheet: its icon and text, and whether it can be chosen.
 */
public final class SheetItem {
    public final int icon;
    public final int text;
    public boolean enabled = true;

    public SheetItem(int icon, int text) {
        this.icon = icon;
        this.text = text;
    }
}
