package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.view.View;

/** The player's listening-state mark (the header keeps a place for it). */
public class ListenStatusView extends View {
    public ListenStatusView(Context context) {
        super(context);
    }
}
