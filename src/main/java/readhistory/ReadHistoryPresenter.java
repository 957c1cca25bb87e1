/*
 * Drives the read-history fragment. onCreate reads the source page from the arguments, builds a
 * ReadHistoryFetcher and loads, and the fetcher's callbacks onLoaded and onDeleted push results
 * back to the view. Its state is the selected tab and the search key; filterData changes one of
 * them and reloads. Manager-bar clicks go to the fragment's manager mode, item clicks are tracked
 * and open the record, and onDestroy releases the fetcher.
 */
package readhistory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dj.sevenRead.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayLauncher;
import com.torbedor.iReader.read.history.model.ReadHistoryFetcher;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.ui.ReadHistoryAdapter;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import history.db.ReadHistoryDBAdapter;

/**
 * The read history screen's logic: it loads the selected tag's records (or the search results) and
 * handles the list, manager bars and delete.
 */
public class ReadHistoryPresenter extends FragmentPresenter<ReadHistoryFragment> implements View.OnClickListener,
        ReadHistoryAdapter.OnItemClickListener, ReadHistoryAdapter.OnItemLongClickListener, ReadHistoryFetcher.FetchCallback {
    /**
     * Only these exact strings count as tabs in filterData; the first one is the initial tab.
     */
    private static final List<String> TAGS = Arrays.asList("全部", "阅读", "短剧", "漫画", "听书");
    /**
     * Replaced in onCreate by the "previous_page" argument when present; it picks the bar tab and
     * the header and is sent with every tracked click.
     */
    public String fromPage = AdStatistics.READ_RECORD_MINE;
    private String mTopTab = "全部";
    /**
     * Empty means no search. A key stays set when the tab changes, so search results keep showing
     * until filterData gets "" or null.
     */
    private String mSearchKey = "";
    private ReadHistoryFetcher mFetcher;

    public ReadHistoryPresenter(ReadHistoryFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = mView.getArguments();
        if (args != null) {
            fromPage = args.getString("previous_page", fromPage);
        }
        // Created before the first refresh, which needs it.
        mFetcher = new ReadHistoryFetcher(this);
        refresh(false);
    }

    @Override
    public void onDestroy() {
        mFetcher.release();
        super.onDestroy();
    }

    public String getTopTab() {
        return mTopTab;
    }

    public String getBarTab() {
        return AdStatistics.READ_RECORD_BOOKSHELF.equals(fromPage) ? "书架" : "我的";
    }

    /** The shelf shows the history inside its own page, without the title header. */
    public boolean showHeader() {
        return !AdStatistics.READ_RECORD_BOOKSHELF.equals(fromPage);
    }

    /** A tag name switches the tab; any other text (or "") is the search key. */
    public void filterData(String data) {
        if (TAGS.contains(data)) {
            mTopTab = data;
        } else {
            // Null is not in TAGS, so it clears the search the same way "" does.
            mSearchKey = data == null ? "" : data;
        }
        refresh(false);
    }

    /** Loads again; changed says the records changed under the screen. */
    public void refresh(boolean changed) {
        // Without a key, the fetcher loads the tab and answers later through onLoaded. A search
        // runs the database query on this thread and hands the results straight to onLoaded under
        // the current tab.
        if (TextUtils.isEmpty(mSearchKey)) {
            mFetcher.loadHistory(mTopTab);
        } else {
            onLoaded(mTopTab, ReadHistoryDBAdapter.getInstance().searchHistory(Account.getInstance().getUserName(), mSearchKey));
        }
    }

    public void deleteHistory(Set<ReadHistoryModel> models) {
        mFetcher.delete(models);
    }

    @Override
    public void onLoaded(String category, List<ReadHistoryModel> records) {
        // Results for a tab the user has since left are dropped: a load that finishes after a
        // switch to another tab fails the equals check.
        if (isViewAttached() && mView.getView() != null && category.equals(mTopTab)) {
            mView.updateData(records, category);
        }
    }

    @Override
    public void onDeleted(Set<ReadHistoryModel> deletedRecords) {
        // The progress dialog is hidden before the attach check, so it goes away even when the
        // view is gone.
        APP.hideProgressDialog();
        if (!isViewAttached()) {
            return;
        }
        if (mView.isManagerShowing()) {
            mView.exitManagerMode();
        }
        APP.showToast(APP.getString(R.string.delete_history_done));
        refresh(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Id_manager_tv) {
            mView.enterManagerMode("");
        } else if (id == R.id.mgr_top_cancel) {
            mView.exitManagerMode();
        } else if (id == R.id.mgr_bottom_select_all) {
            mView.toggleSelectAll();
        } else if (id == R.id.mgr_bottom_delete && !mView.getSelectedItems().isEmpty()) {
            mView.showDeleteDialog();
        }
    }

    @Override
    public void onItemClick(ReadHistoryModel model, int position) {
        if (mView.isManagerShowing()) {
            mView.refreshSelectedCount();
            return;
        }
        trackClick(model.bookName, model.bookId, "内容", "book", fromPage, mTopTab, "");
        // Short plays open through the launcher; other records go to the fetcher for their book
        // info.
        if (model.isShortPlay()) {
            ShortPlayLauncher.INSTANCE.openShortPlay(mView.getActivity());
        } else {
            mFetcher.requestBookInfo(model);
        }
    }

    @Override
    public boolean onItemLongClick(ReadHistoryModel model, int position) {
        if (!mView.isManagerShowing()) {
            mView.enterManagerMode("长按", position);
        }
        return true;
    }

    public static void trackClick(String name, String id, String position, String itemType, String fromPage,
                                  String topTab, String top2Tab) {
        // Failures while building or sending the event are swallowed, so tracking never breaks a
        // click.
        try {
            JSONObject json = new JSONObject();
            json.put("duanju_name", name);
            json.put("duanju_id", id);
            json.put("position", position);
            json.put("item_type", itemType);
            json.put("page", fromPage);
            json.put("top_tab", topTab);
            json.put("top2_tab", top2Tab);
            AdStatistics.track("click_browsinghistory_content", json);
        } catch (Exception ignored) {
        }
    }
}
