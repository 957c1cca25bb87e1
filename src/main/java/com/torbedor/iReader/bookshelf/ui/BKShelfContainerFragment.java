package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;

import java.util.List;

/** The shelf tab: the books on the shelf, by name, or a hint when there are none. */
public class BKShelfContainerFragment extends BaseBKShelfContainerFragment {

    private LinearLayout mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        mList = new LinearLayout(inflater.getContext());
        mList.setOrientation(LinearLayout.VERTICAL);
        int pad = Util.dipToPixel2(16);
        mList.setPadding(pad, pad, pad, pad);
        scroll.addView(mList);
        scroll.setBackgroundColor(Color.WHITE);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        showBooks();
    }

    private void showBooks() {
        mList.removeAllViews();
        addLine(getString(R.string.tab_bookshelf), 22);
        List<BookItem> books = DBAdapter.getInstance().queryALLBook();
        if (books.isEmpty()) {
            addLine(getString(R.string.shelf_empty), 15);
        }
        for (BookItem b : books) {
            addLine(b.mName, 17);
        }
    }

    private void addLine(String text, int sp) {
        TextView tv = new TextView(mList.getContext());
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(Color.rgb(34, 34, 34));
        tv.setPadding(0, Util.dipToPixel2(8), 0, Util.dipToPixel2(8));
        mList.addView(tv);
    }
}
