package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.os.Bundle;

/** A fragment's presenter; it holds its view until the fragment is destroyed. */
public class FragmentPresenter<V> {
    protected V mView;

    public FragmentPresenter(V view) {
        mView = view;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle bundle) {
    }

    public void onDestroy() {
        mView = null;
    }
}
