package com.torbedor.iReader.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.bookLibrary.model.BookLibraryModel;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/** The book-store tab: the store's sections as the server sent them, or a hint while there are none. */
public class BookLibraryFragment extends BaseFragment {

    private LinearLayout mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new LinearLayout(inflater.getContext());
        mList.setOrientation(LinearLayout.VERTICAL);
        mList.setBackgroundColor(Color.WHITE);
        int pad = Util.dipToPixel2(16);
        mList.setPadding(pad, pad, pad, pad);
        show();
        return mList;
    }

    /** Loads the store again and shows it. */
    public void refreshData() {
        BookLibraryModel.getInstance().fetchThen(null, () -> {
            if (mList != null) {
                mList.post(this::show);
            }
        });
    }

    private void show() {
        mList.removeAllViews();
        add(getString(R.string.tab_bookstore), 22);
        java.util.List<String> sections = BookLibraryModel.getInstance().getSectionTitles();
        if (sections.isEmpty()) {
            add(getString(R.string.store_empty), 15);
        }
        for (String s : sections) {
            add(s, 17);
        }
    }

    private void add(String text, int sp) {
        TextView tv = new TextView(mList.getContext());
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(Color.rgb(34, 34, 34));
        tv.setPadding(0, Util.dipToPixel2(8), 0, Util.dipToPixel2(8));
        mList.addView(tv);
    }
}
