package com.torbedor.iReader.bookshelf.ui2;

import com.torbedor.iReader.bookshelf.ui.BaseBKShelfContainerFragment;

/** The shelf tab of the tools-shelf layout (no layout of it is built here). */
public class BKShelfContainerFragment2 extends BaseBKShelfContainerFragment {
}
