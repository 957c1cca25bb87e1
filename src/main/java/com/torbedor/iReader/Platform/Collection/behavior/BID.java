package com.torbedor.iReader.Platform.Collection.behavior;

/** Ids used by behaviour events. */
public class BID {

    /** Where a menu is. */
    public enum MenuPosition {
        bookview_bottom_menu, bookview_top_menu
    }

    /** Why listening stopped. */
    public enum TTSStopBy {
        user, fee
    }
}
