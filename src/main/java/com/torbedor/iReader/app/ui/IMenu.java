package com.torbedor.iReader.app.ui;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

/** The menus the app builds; MENU_HEAD_HEI is the menu head's height (0: not measured). */
public class IMenu {

    public static int MENU_HEAD_HEI;
    /** The menu foot's height (the navigation bar). */
    public static int MENU_FOOT_HEI;

    /** The reading menu's items; their ids are what ReadMenuItemListener handles. */
    public static ArrayList<MenuItem> initReadMenu() {
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem("目录", 5));
        items.add(new MenuItem("进度", 6));
        items.add(new MenuItem("亮度", 3));
        items.add(new MenuItem("夜间", 14));
        items.add(new MenuItem("横竖屏", 9));
        items.add(new MenuItem("设置", 1));
        items.add(new MenuItem("更多", 7));
        return items;
    }
}
