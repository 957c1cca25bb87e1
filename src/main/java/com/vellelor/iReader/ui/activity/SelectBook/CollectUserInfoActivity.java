/*
 * Hosts the onboarding pages in a container built in code, and keeps their answers in fields
 * through the public setters until finishCollect. switchPage moves between the pages. Nothing is
 * stored before finishCollect, which writes both answers and the shown flag to SPHelper and then
 * opens the shelf, carrying over the data and extras of the launch intent that start packed in.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.WelfareTabHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReader.ui.activity.SelectBook2.CollectReadingPreferFragment;
import com.vellelor.iReader.ui.activity.SelectBook2.CollectUserAgeFragment;

/**
 * The new user's two pages: reading preference (page 0) and age (page 1). Finishing stores the
 * answers, marks the pages as shown and goes on to the main screen with the launch's data.
 */
public class CollectUserInfoActivity extends ActivityBase {

    /**
     * The launch Intent is carried as a Parcelable extra, so its data URI and extras can be handed
     * on to the shelf later.
     */
    private static final String EXTRA_LAUNCH = "launch_intent";
    private int mContainerId;
    /**
     * Both answers start as "0", and finishCollect stores that value for any answer no page has
     * set.
     */
    private String mReadingPreference = "0";
    private String mUserAge = "0";

    public static void start(Activity activity, Intent launchIntent) {
        Intent intent = new Intent(activity, CollectUserInfoActivity.class);
        intent.putExtra(EXTRA_LAUNCH, launchIntent);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container has no layout XML, so it gets a generated id that the fragment
        // transactions can target.
        mContainerId = View.generateViewId();
        container.setId(mContainerId);
        setContentView(container);
        // Each create starts at the preference page.
        switchPage(0);
    }

    /** 1: only the preference page; 2: the age page follows it. */
    public int getCollectType() {
        return SPHelper.getInstance().getInt("sp_key_collect_type", 1);
    }

    public void setReadingPreference(String preference) {
        mReadingPreference = preference;
    }

    public void setUserAge(String age) {
        mUserAge = age;
    }

    public void switchPage(int page) {
        // Any page value other than 0 shows the age page.
        Fragment f = page == 0 ? new CollectReadingPreferFragment() : new CollectUserAgeFragment();
        // commitAllowingStateLoss lets a switch go through even after state is saved, but that
        // switch is lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(mContainerId, f).commitAllowingStateLoss();
    }

    public void finishCollect() {
        SPHelper sp = SPHelper.getInstance();
        sp.setString("sp_key_reading_preference", mReadingPreference);
        sp.setString("sp_key_user_age", mUserAge);
        sp.setBoolean("sp_key_collect_user_info", true);
        Intent shelf = new Intent(this, ActivityBookShelf.class);
        Intent launch = getIntent().getParcelableExtra(EXTRA_LAUNCH);
        // Without a launch extra the shelf opens with no data; with one, its URI and any extras
        // are copied onto the shelf intent.
        if (launch != null) {
            shelf.setData(launch.getData());
            if (launch.getExtras() != null) {
                shelf.putExtras(launch.getExtras());
            }
        }
        // CLEAR_TOP together with SINGLE_TOP reuses a shelf activity already in the task and
        // removes the screens above it, instead of stacking a new one.
        shelf.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        WelfareTabHelper.openShelfWithIntent(this, shelf);
        // Finishing takes these pages off the stack, so Back from the shelf does not return to
        // them.
        finish();
    }
}
