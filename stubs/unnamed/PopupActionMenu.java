// Stand-in for the popup action menu library: a popup window at an anchor view with one row per
// item. A click on an item reports it to the listener read at that moment, and closes the popup
// unless the item is sticky.
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a new focusable popup on each show call, laying the items out in a LinearLayout of the
 * given orientation with a pressed-state highlight on each row. The default colors are static and
 * copied into a menu only when it is constructed, so changing them later leaves existing menus
 * unchanged.
 */
public class PopupActionMenu {
    private static int defaultColor;
    private static int defaultTextColor;

    private final Context context;
    private final int orientation;
    private final List<PopupActionItem> items = new ArrayList<>();
    private int color = defaultColor;
    private int textColor = defaultTextColor;
    private int highlightColor;
    private OnActionItemClickListener listener;

    public interface OnActionItemClickListener {
        void onItemClick(PopupActionItem item);
    }

    public PopupActionMenu(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public static void setDefaultColor(int color) {
        defaultColor = color;
    }

    public static void setDefaultTextColor(int color) {
        defaultTextColor = color;
    }

    public void setColorRes(int colorRes) {
        color = context.getColor(colorRes);
    }

    public void setTextColorRes(int colorRes) {
        textColor = context.getColor(colorRes);
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public void addActionItems(PopupActionItem... actionItems) {
        items.addAll(Arrays.asList(actionItems));
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(orientation);
        list.setBackgroundColor(color);
        final PopupWindow window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (final PopupActionItem item : items) {
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(textColor);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(highlightColor));
            row.setBackground(background);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.sticky) {
                        window.dismiss();
                    }
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            list.addView(row);
        }
        window.showAsDropDown(anchor);
    }
}
