// Stand-in for the swipe-menu list library's row container: the adapter's row view and, to its right, the row's menu
// (one ImageView per SwipeMenuItem), hidden until the row is swiped left.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SwipeMenuLayout extends LinearLayout {
    private final LinearLayout menuView;
    private View contentView;
    int position;
    SwipeMenu menu;

    SwipeMenuLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        menuView = new LinearLayout(context);
        menuView.setOrientation(HORIZONTAL);
        menuView.setVisibility(GONE);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    void bind(View content, int position, SwipeMenu menu, final SwipeMenuListView list) {
        if (content != contentView) {
            if (contentView != null) {
                removeView(contentView);
            }
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            addView(content, 0, new LayoutParams(0, height, 1));
            contentView = content;
        }
        this.position = position;
        this.menu = menu;
        menuView.removeAllViews();
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItem(i);
            ImageView button = new ImageView(getContext());
            button.setScaleType(ImageView.ScaleType.CENTER);
            if (item.getIcon() != 0) {
                button.setImageResource(item.getIcon());
            }
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.menuItemClicked(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(button, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
        close();
    }

    /**
     * open and close just show or hide the whole menu at once, while the library's row slides its
     * menu in and out with a scroll animation that follows the finger.
     */
    void open() {
        menuView.setVisibility(VISIBLE);
    }

    void close() {
        menuView.setVisibility(GONE);
    }

    public boolean isOpen() {
        return menuView.getVisibility() == VISIBLE;
    }

    // The row view the app's adapter made.
    public View getContentView() {
        return contentView;
    }

    // The menu: child i is the ImageView of menu item i.
    public ViewGroup getMenuView() {
        return menuView;
    }
}
