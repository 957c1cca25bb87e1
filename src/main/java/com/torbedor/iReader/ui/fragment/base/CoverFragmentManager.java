package com.torbedor.iReader.ui.fragment.base;

import java.util.ArrayList;
import java.util.HashMap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentHostCallback;
import com.torbedor.iReader.tools.Util;

/** The stack of fragments an activity shows over its content; the last one is on top. */
public class CoverFragmentManager {

    private final ArrayList<BaseFragment> mFragments = new ArrayList<>();
    private final HashMap<BaseFragment, ViewGroup> mCovers = new HashMap<>();

    public BaseFragment getTopFragment() {
        return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
    }

    /**
     * Shows f in container. The fragment is driven by hand through its whole start (as the main
     * tabs are), because its view may be the container itself.
     */
    public void startFragment(BaseFragment f, ViewGroup container) {
        final FragmentActivity a = (FragmentActivity) container.getContext();
        FragmentHostCallback<FragmentActivity> host = new FragmentHostCallback<FragmentActivity>(a, new Handler(Looper.getMainLooper()), 0) {
            @Override
            public FragmentActivity onGetHost() {
                return a;
            }
        };
        f.setCoverFragmentManager(this);
        Util.setField(f, "mHost", host);
        Util.setField(f.getChildFragmentManager(), "mHost", host);
        Util.setFragmentManagerViewModel(f.getChildFragmentManager());
        f.onAttach(a);
        f.onCreate(null);
        View v = f.onCreateView(f.getLayoutInflater(), container, null);
        if (v != null && v.getParent() == null) {
            container.addView(v);
        }
        Util.setField(f, "mView", v);
        f.onViewCreated(v, null);
        f.onActivityCreated(null);
        f.onStart();
        f.onResume();
        mFragments.add(f);
    }

    /** Shows f over the whole content of the top fragment's activity. */
    public void startFragment(BaseFragment f) {
        BaseFragment top = getTopFragment();
        if (top == null || top.getActivity() == null) {
            return;
        }
        ViewGroup content = top.getActivity().findViewById(android.R.id.content);
        FrameLayout cover = new FrameLayout(content.getContext());
        content.addView(cover, new ViewGroup.LayoutParams(-1, -1));
        mCovers.put(f, cover);
        startFragment(f, cover);
    }

    /** Closes every cover above the first fragment. */
    public void clearTop() {
        while (mFragments.size() > 1) {
            close(mFragments.get(mFragments.size() - 1));
        }
    }

    /** The top fragment takes the back press; a cover that does not closes. True when handled. */
    public boolean onBackPress() {
        BaseFragment top = getTopFragment();
        if (top == null) {
            return false;
        }
        if (top.onBackPress()) {
            return true;
        }
        if (mFragments.size() > 1) {
            close(top);
            return true;
        }
        return false;
    }

    private void close(BaseFragment f) {
        mFragments.remove(f);
        f.onPause();
        f.onStop();
        View v = f.getView();
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        ViewGroup cover = mCovers.remove(f);
        if (cover != null && cover.getParent() instanceof ViewGroup) {
            ((ViewGroup) cover.getParent()).removeView(cover);
        }
        f.onDestroyView();
        f.onDestroy();
    }
}
