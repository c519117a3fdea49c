// Stand-in for the popup action menu library: one row of the menu, with an icon and a title.
package unnamed;

public class PopupActionItem {
    final int iconRes;
    private final String title;
    boolean sticky;

    public PopupActionItem(int id, String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public String getTitle() {
        return title;
    }
}
