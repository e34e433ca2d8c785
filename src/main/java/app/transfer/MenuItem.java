package app.transfer;

/** One row of the settings tab's menu (TabFifthFragment): its icon and label. */
public class MenuItem {

    final int icon;
    final String label;

    public MenuItem(int icon, String label) {
        this.icon = icon;
        this.label = label;
    }
}
