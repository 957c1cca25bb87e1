/*
 * Builds the book-store tab in code: a strip with a store tab and a short-drama tab above two
 * weighted panes, a scrolling list of store sections and a frame that hosts the short-drama
 * fragment. selectTop switches which pane is visible and which tab label is dark, creating the
 * drama fragment once on first use. show rebuilds the list from BookLibraryModel's section titles
 * and books, and refreshData reloads the model, then posts show to the list. An ARG_SHORT_PLAY
 * argument opens the drama pane once on resume.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.bookLibrary.model.BookLibraryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.shortplay.ShortPlayTabFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The book-store tab: a strip of two top tabs, the store's sections with their books as the server
 * sent them (or a hint while there are none), and the short dramas.
 */
public class BookLibraryFragment extends BaseFragment {

    /** Argument: the tab shows its short-drama top tab. */
    public static final String ARG_SHORT_PLAY = "short_play";
    /**
     * Label of the drama top tab, also passed to the drama fragment as its title.
     */
    private static final String SHORT_PLAY_TAB = "短剧";

    private LinearLayout mList;
    private View mStore;
    private FrameLayout mDramaBox;
    private TextView mStoreTab;
    private TextView mDramaTab;
    /**
     * Created lazily by selectTop and kept afterwards, so returning to the drama pane reuses the
     * same fragment.
     */
    private ShortPlayTabFragment mDrama;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout strip = new LinearLayout(inflater.getContext());
        mStoreTab = addTab(strip, getString(R.string.tab_bookstore), false);
        mDramaTab = addTab(strip, SHORT_PLAY_TAB, true);
        root.addView(strip);
        mList = new LinearLayout(inflater.getContext());
        mList.setOrientation(LinearLayout.VERTICAL);
        int pad = Util.dipToPixel2(16);
        mList.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(mList);
        mStore = scroll;
        // Both panes have height 0 with weight 1, so whichever is visible fills the space under
        // the strip; the hidden one is GONE and takes no room.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        mDramaBox = new FrameLayout(inflater.getContext());
        // A generated id lets the fragment transaction in selectTop target this frame.
        mDramaBox.setId(View.generateViewId());
        root.addView(mDramaBox, new LinearLayout.LayoutParams(-1, 0, 1));
        // Starts on the store pane; it must run after both panes and both tabs exist, because
        // selectTop touches all four views.
        selectTop(false);
        show();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        if (args != null && args.getBoolean(ARG_SHORT_PLAY)) {
            // Removing the flag makes the jump to the drama pane happen once; later resumes keep
            // whatever tab the user chose.
            args.remove(ARG_SHORT_PLAY);
            selectTop(true);
        }
    }

    /** Loads the store again and shows it. */
    public void refreshData() {
        BookLibraryModel.getInstance().fetchThen(null, () -> {
            // mList is null until onCreateView has run, so a refresh before then only updates the
            // model; post runs show on the list's UI thread.
            if (mList != null) {
                mList.post(this::show);
            }
        });
    }

    private TextView addTab(LinearLayout strip, String text, boolean drama) {
        TextView tab = new TextView(strip.getContext());
        tab.setText(text);
        tab.setTextSize(18);
        int pad = Util.dipToPixel2(12);
        tab.setPadding(pad, pad, pad, pad);
        tab.setOnClickListener(v -> selectTop(drama));
        strip.addView(tab);
        return tab;
    }

    /** Shows the store's sections or the short dramas; the drama tab is made on its first showing. */
    private void selectTop(boolean drama) {
        mStore.setVisibility(drama ? View.GONE : View.VISIBLE);
        mDramaBox.setVisibility(drama ? View.VISIBLE : View.GONE);
        mStoreTab.setTextColor(drama ? Color.rgb(153, 153, 153) : Color.rgb(34, 34, 34));
        mDramaTab.setTextColor(drama ? Color.rgb(34, 34, 34) : Color.rgb(153, 153, 153));
        // Needs an attached activity; without one the pane is shown but stays empty until a later
        // selection creates the fragment.
        if (drama && mDrama == null && getActivity() != null) {
            mDrama = ShortPlayTabFragment.create("nav_shatplay_zy4248", SHORT_PLAY_TAB, getString(R.string.tab_bookstore));
            // commitNowAllowingStateLoss adds the fragment synchronously, even after the state has
            // been saved.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(mDramaBox.getId(), mDrama).commitNowAllowingStateLoss();
        }
    }

    private void show() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        mList.removeAllViews();
        java.util.List<String> sections = BookLibraryModel.getInstance().getSectionTitles();
        // An empty model shows only the hint; the loop below then adds nothing.
        if (sections.isEmpty()) {
            add(getString(R.string.store_empty), 15);
        }
        for (int i = 0; i < sections.size(); i++) {
            add(sections.get(i), 17);
            // Index i pairs each title with its books, so getSectionTitles and getSectionBooks
            // must agree in order.
            for (BookLibraryModel.Book book : BookLibraryModel.getInstance().getSectionBooks(i)) {
                addBook(book);
            }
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

    /** A book: its cover (the plain placeholder) and name; a tap opens it. */
    private void addBook(BookLibraryModel.Book book) {
        LinearLayout row = new LinearLayout(mList.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, Util.dipToPixel2(4), 0, Util.dipToPixel2(4));
        ImageView cover = new ImageView(mList.getContext());
        cover.setImageResource(R.drawable.cover_default);
        cover.setScaleType(ImageView.ScaleType.FIT_XY);
        row.addView(cover, new LinearLayout.LayoutParams(Util.dipToPixel2(48), Util.dipToPixel2(64)));
        TextView name = new TextView(mList.getContext());
        name.setText(book.name);
        name.setTextSize(15);
        name.setTextColor(Color.rgb(34, 34, 34));
        name.setPadding(Util.dipToPixel2(12), 0, 0, 0);
        row.addView(name);
        // Each row builds its own Bundle holding the book name, which the click handler passes to
        // openBook.
        Bundle args = new Bundle();
        args.putString(Activity_BookBrowser_TXT.KEY_BOOK_NAME, book.name);
        row.setOnClickListener(v -> EntranceHelper.openBook(book.id, args));
        mList.addView(row);
    }
}
