package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.thirdplatform.push.PushManager;

/** The message center (a web page of the app); opening it reads the community messages. */
public class MessageFragment extends WebFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = new Bundle();
        args.putString("url", URL.URL_MESSAGE_CENTER);
        setArguments(args);
        PushManager.getInstance().setCommunityCount(0);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
