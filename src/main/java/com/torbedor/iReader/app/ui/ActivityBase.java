package com.torbedor.iReader.app.ui;

import android.os.Bundle;
import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

import com.dj.sevenRead.R;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.WindowControl;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.app.APP;
import permission.PermissionChecker;

/** The app's activity base: it holds the stack of cover fragments. */
public class ActivityBase extends FragmentActivity {

    private final CoverFragmentManager mCoverFragmentManager = new CoverFragmentManager();

    public CoverFragmentManager getCoverFragmentManager() {
        return mCoverFragmentManager;
    }

    protected WindowControl mControl;
    protected Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mControl = new WindowControl(this);
        IntentFilter filter = getIntentFilter();
        if (filter != null) {
            mLocalReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handlerReceive(context, intent);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, filter);
        }
    }

    public WindowControl getWindowControl() {
        return mControl;
    }

    /** A layout with a toolbar (id toolbar) gets it filled by assembleToolbar. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            assembleToolbar();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        com.torbedor.iReader.app.APP.isInMultiWindowMode = isInMultiWindowMode;
    }

    public void assembleToolbar() {
    }

    private final AlertDialogController mAlertDialogController = new AlertDialogController();

    public AlertDialogController getAlertDialogController() {
        return mAlertDialogController;
    }

    /** The listener gets the next dialog's button events. */
    public void setDialogEventListener(IDefaultFooterListener listener, Object unused) {
        mAlertDialogController.setListener(listener);
    }

    /** A shown fragment may take the back press first. */
    @Override
    public void onBackPressed() {
        for (androidx.fragment.app.Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && f.isVisible() && ((BaseFragment<?>) f).onBackPress()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /** Whether a swipe from the edge may close this activity. */
    protected boolean isEnableGuesture() {
        return true;
    }

    /** The cover fragments shown over the content (the same stack as getCoverFragmentManager). */
    protected CoverFragmentManager mFragmentManager = mCoverFragmentManager;
    protected boolean mIsOnResume;
    protected boolean mHasNewIntent;
    /** The button events of the dialogs this activity shows. */
    protected IDefaultFooterListener mListenerResult = (what, msg) -> {
    };
    protected Handler mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
    private BroadcastReceiver mLocalReceiver;
    private NightShadowFrameLayout mNightShadowView;

    /** The activity's handler; its messages go to handleMessage. */
    public Handler getHandler() {
        return mHandler;
    }

    public boolean handleMessage(Message msg) {
        return false;
    }

    /** Local broadcasts this activity receives in handlerReceive while it exists. */
    protected IntentFilter getIntentFilter() {
        return null;
    }

    protected void handlerReceive(Context context, Intent intent) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsOnResume = true;
        APP.setCurrActivity(this);
        // The cover fragments are driven by hand: the top one pauses and resumes with the activity.
        if (mCoverFragmentManager.getTopFragment() != null) {
            mCoverFragmentManager.getTopFragment().onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsOnResume = false;
        if (mCoverFragmentManager.getTopFragment() != null) {
            mCoverFragmentManager.getTopFragment().onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mLocalReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
        }
        super.onDestroy();
    }

    public void onNightChanged() {
        getNightShadowView().startNightAnim(true);
    }

    public void onThemeChanged(boolean isNight) {
    }

    /** True when a low-storage alert was shown instead. */
    public boolean alertSdcard() {
        return false;
    }

    public boolean showUpdateOnlyForce() {
        return false;
    }

    public ViewGroup getRootView() {
        return findViewById(android.R.id.content);
    }

    /** The night shade laid over the window (created on first use). */
    public NightAnimationInterface getNightShadowView() {
        if (mNightShadowView == null) {
            mNightShadowView = new NightShadowFrameLayout(this);
            ((ViewGroup) getWindow().getDecorView()).addView(mNightShadowView, new ViewGroup.LayoutParams(-1, -1));
        }
        return mNightShadowView;
    }

    /** A status bar the content may draw under (translucent). */
    protected boolean isTransparentStatusBarAble() {
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    /** Hands the screen brightness back to the system setting. */
    protected void setBrightnessToSystem() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    /** Asks for the optional permissions still missing. */
    protected void checkNessaryPermisson() {
        String[] missing = PermissionChecker.filterPermissions(PermissionChecker.CUSTOM_PERMISSIONS);
        if (missing.length > 0) {
            requestPermissions(missing, 1);
        }
    }

    /** Closes the launch screen once the main screen is up. */
    protected void closeWelcomeActivity() {
        if (APP.welcomeActivity != null) {
            APP.welcomeActivity.finish();
            APP.welcomeActivity = null;
        }
    }

    /**
     * Each ask for a layout inflater gets its own copy: the fragments the app drives by hand set
     * their factory on the inflater they are given, and an inflater takes one factory only.
     */
    @Override
    public Object getSystemService(String name) {
        Object service = super.getSystemService(name);
        if (LAYOUT_INFLATER_SERVICE.equals(name) && service instanceof android.view.LayoutInflater) {
            return ((android.view.LayoutInflater) service).cloneInContext(this);
        }
        return service;
    }
}
