package com.torbedor.iReader.bookshelf.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.bookshelf.manager.BookShelfDataManager;
import com.torbedor.iReader.tools.Util;

/** The shelf tab: the shelf's books and folders in a grid (BookshelfGridAdapter), or a hint when there are none. */
public class BKShelfContainerFragment extends BaseBKShelfContainerFragment {

    private TextView mEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.WHITE);
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(3);
        int pad = Util.dipToPixel2(16);
        grid.setPadding(pad, pad, pad, pad);
        grid.setVerticalSpacing(pad);
        grid.setHorizontalSpacing(pad);
        mAdapter = new BookshelfGridAdapter(inflater.getContext(), this);
        grid.setAdapter(mAdapter);
        root.addView(grid);
        mEmpty = new TextView(inflater.getContext());
        mEmpty.setText(R.string.shelf_empty);
        mEmpty.setTextColor(Color.rgb(34, 34, 34));
        mEmpty.setGravity(Gravity.CENTER);
        root.addView(mEmpty);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshShelf();
    }

    @Override
    public void onShelfRefreshed() {
        super.onShelfRefreshed();
        mEmpty.setVisibility(BookShelfDataManager.getInstance().getShelfCount(true) == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAdapter.releaseContext();
    }
}
