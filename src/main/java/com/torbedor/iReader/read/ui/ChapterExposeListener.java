package com.torbedor.iReader.read.ui;

import android.view.View;

/** A view the reader shows at a chapter's place: told when it is seen, hidden and re-themed. */
interface ChapterExposeListener {
    void onShow(int position, int chapterId);

    void onHide(int position);

    void updateTheme(String key);

    View getView();
}
