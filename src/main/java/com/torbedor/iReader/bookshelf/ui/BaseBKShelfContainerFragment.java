package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.bookshelf.ui2.ToolsShelfFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/** The shelf tab's page; the main screen tells it when the tab is left or about to switch. */
public class BaseBKShelfContainerFragment extends ToolsShelfFragment {

    /** Whether the shelf is the shown tab. */
    protected boolean mOnShelf = true;

    /** The page shown inside the shelf tab (the shelf itself). */
    public BaseFragment getCurrentFragment() {
        return this;
    }

    public void beforeTabSwitch() {
        mOnShelf = true;
    }

    public void afterTabLeave() {
        mOnShelf = false;
    }

    public void onLeaveShelf() {
        afterTabLeave();
    }
}
