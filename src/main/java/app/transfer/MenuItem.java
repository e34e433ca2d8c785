package app.transfer;

/** A row of the settings menu (TabFifthFragment): its icon and label. */
public class MenuItem {

    private final int drawable;
    private final String label;

    public MenuItem(int drawable, String label) {
        this.drawable = drawable;
        this.label = label;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getLabel() {
        return label;
    }
}
