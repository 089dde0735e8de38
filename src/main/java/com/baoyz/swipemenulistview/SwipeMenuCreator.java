/*
 * Callback that populates a passed-in SwipeMenu by changing it in place.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void createMenu(SwipeMenu menu);

}
