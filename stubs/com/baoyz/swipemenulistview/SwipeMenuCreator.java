// Stand-in for the swipe-menu list library's SwipeMenuCreator: fills the menu a row shows when swiped left.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
