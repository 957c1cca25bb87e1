package com.torbedor.iReader.ui.extension.pop.item;

/** One item of a menu: its id (what the listeners switch on) and its text. */
public class MenuItem {
    public final String mName;
    public final int mId;

    public MenuItem(String name, int id) {
        mName = name;
        mId = id;
    }
}
