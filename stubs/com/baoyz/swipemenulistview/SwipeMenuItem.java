// Stand-in for the swipe-menu list library's SwipeMenuItem: one button of a row's swipe menu (an icon of a given width in px).
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
    private int width;
    private int icon;

    public SwipeMenuItem(Context context) {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }
}
