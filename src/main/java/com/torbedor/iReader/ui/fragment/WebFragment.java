/*
 * Shows the url argument in an OnlineCoverView, putting URL.getServer() in front of any url that
 * starts with a slash; for example "/msg" becomes the server followed by "/msg", while a full
 * address loads unchanged. With no arguments or no url the view is returned blank, and hasWebView
 * reports true.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.OnlineCoverView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/** A web page of the app (argument "url"; a server path gets the server in front). */
public class WebFragment extends BaseFragment {

    public static WebFragment newInstance(Bundle args) {
        WebFragment f = new WebFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OnlineCoverView web = new OnlineCoverView(inflater.getContext(), false);
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (url != null) {
            web.loadUrl(url.startsWith("/") ? URL.getServer() + url : url);
        }
        return web;
    }

    @Override
    public boolean hasWebView() {
        return true;
    }
}
