// Stand-in for SlideAndDragListView (not served by any registry): the buttons every row of the
// list can show.
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

public class Menu {
    final List<MenuItem> items = new ArrayList<>();

    /** The caller's flag has no effect in this stand-in. */
    public Menu(boolean flag) {
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }
}
