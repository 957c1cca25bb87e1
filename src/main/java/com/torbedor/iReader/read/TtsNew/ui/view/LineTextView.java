package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/** The single-line (marquee) title of the player. */
public class LineTextView extends AppCompatTextView {
    public LineTextView(Context context) {
        super(context);
    }
}
