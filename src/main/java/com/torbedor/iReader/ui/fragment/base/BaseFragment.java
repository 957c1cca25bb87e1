package com.torbedor.iReader.ui.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dj.sevenRead.R;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import android.os.Message;

/** The app's fragment base, driven by a presenter of type P. */
public class BaseFragment<P> extends Fragment {

    public P mPresenter;
    protected ZYToolbar mToolbar;
    protected String mPageType;
    protected String mPage;
    private Handler mHandler;
    private BroadcastReceiver mReceiver;

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), this::handleMessage);
        }
        return mHandler;
    }

    public View findViewById(int id) {
        return getView() == null ? null : getView().findViewById(id);
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** Whether the activity draws under a translucent status bar. */
    public boolean getIsImmersive() {
        return getActivity() != null && (getActivity().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    /** Local broadcasts this fragment receives in handlerReceive while it exists. */
    protected IntentFilter getIntentFilter() {
        return null;
    }

    protected void handlerReceive(Context context, Intent intent) {
    }

    /** True when the fragment took the back press. */
    public boolean onBackPress() {
        return false;
    }

    public void onNavigationClick(View view) {
        finish();
    }

    public boolean onToolMenuItemClick(MenuItem menuItem) {
        return false;
    }

    /** Fills the layout's toolbar (id toolbar). */
    public void assembleToolbar() {
        mToolbar.setNavigationOnClickListener(this::onNavigationClick);
        mToolbar.setOnMenuItemClickListener(this::onToolMenuItemClick);
    }

    protected String getFragmentScreenName() {
        return getClassScreenName();
    }

    protected String getFragmentTitle() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter instanceof FragmentPresenter) {
            ((FragmentPresenter<?>) mPresenter).onCreate(savedInstanceState);
        }
        IntentFilter filter = getIntentFilter();
        if (filter != null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handlerReceive(context, intent);
                }
            };
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View toolbar = view.findViewById(R.id.toolbar);
        if (toolbar instanceof ZYToolbar) {
            mToolbar = (ZYToolbar) toolbar;
            assembleToolbar();
        }
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mReceiver);
        }
        if (mPresenter instanceof FragmentPresenter) {
            ((FragmentPresenter<?>) mPresenter).onDestroy();
        }
        super.onDestroy();
    }

    /** The screen's name: its class's simple name. */
    public String getClassScreenName() {
        return getClass().getSimpleName();
    }

    private CoverFragmentManager mCoverFragmentManager;
    /** The fragment that hosts this one by hand (a main tab's MainTabFragment). */
    protected BaseFragment mParentCallback;

    public void setCoverFragmentManager(CoverFragmentManager manager) {
        mCoverFragmentManager = manager;
    }

    /** The cover stack this fragment is in, else its activity's. */
    public CoverFragmentManager getCoverFragmentManager() {
        if (mCoverFragmentManager == null && getActivity() instanceof com.torbedor.iReader.app.ui.ActivityBase) {
            return ((com.torbedor.iReader.app.ui.ActivityBase) getActivity()).getCoverFragmentManager();
        }
        return mCoverFragmentManager;
    }

    public void setParentCallbak(BaseFragment parent) {
        mParentCallback = parent;
    }

    /** Messages sent to getHandler(); what the fragment does not handle goes on to its activity. */
    public boolean handleMessage(Message msg) {
        return getActivity() instanceof com.torbedor.iReader.app.ui.ActivityBase
                && ((com.torbedor.iReader.app.ui.ActivityBase) getActivity()).handleMessage(msg);
    }

    /** Whether the fragment shows a web page (kept out of the early tab preload). */
    public boolean hasWebView() {
        return false;
    }

    /** True when the fragment took the menu key. */
    public boolean onMenuOpened() {
        return false;
    }

    /** The fragment's view is on screen. */
    public boolean isShowing() {
        return getView() != null && getView().isShown();
    }

    /** Whether this page runs the app-update check when it shows. */
    public boolean needCheckHaveUpdate() {
        return true;
    }

    /** Only forced updates may interrupt this page. */
    public boolean showUpdateOnlyForce() {
        return false;
    }

    /** Whether a swipe from the edge may close this page. */
    protected boolean enableGesture() {
        return true;
    }

    protected boolean isUseToolbar() {
        return true;
    }

    /** Fills mPage/mPageType for the analytics of the page. */
    protected void setPageInfo() {
    }

    /** Whether the host may drop this page's view to save memory. */
    public boolean canRecyle() {
        return true;
    }

    /** The result of a page this fragment started. */
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    /** A hosted child page replaces another (a host such as MainTabFragment swaps it in). */
    public void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment) {
    }

    /** A view that follows the day/night theme; the night shade layer draws over it, so it needs no change itself. */
    protected void addThemeView(View view) {
    }

    /** The presenter hears the activity the fragment is attached to. */
    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        if (mPresenter instanceof FragmentPresenter) {
            ((FragmentPresenter<?>) mPresenter).onAttach(activity);
        }
    }
}
