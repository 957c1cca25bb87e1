/*
 * Builds a code-only dialog: a white, padded column of name, author and blurb lines followed by a
 * read action and a change action. setBook fills the text and keeps the book for the read action,
 * and the listener set by setOnActionListener hears both actions. Read opens the book's url when a
 * book is set, then dismisses, then calls onAction; change leaves the dialog open and hands it to
 * onChangeBook so the caller can put another book in it.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.bookshelf.manager.RecBookDialogManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/** The daily recommended book: name, author and blurb; read it, or change to the next one. */
public class RecBookDialog extends Dialog {

    public interface OnActionListener {
        void onAction();

        /**
         * Receives this dialog while it is still showing, so the caller can call setBook on it
         * again.
         */
        void onChangeBook(RecBookDialog dialog);
    }

    private final Activity mActivity;
    private final TextView mName;
    private final TextView mAuthor;
    private final TextView mDesc;
    private RecBookDialogManager.RecBook mBook;
    private OnActionListener mListener;
    private int mType;

    public RecBookDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Util.dipToPixel2(20);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        mName = text(root, 18);
        mAuthor = text(root, 13);
        mDesc = text(root, 14);
        TextView read = text(root, 16);
        read.setText(R.string.rec_book_read);
        read.setTextColor(Color.rgb(255, 90, 60));
        read.setOnClickListener(v -> {
            if (mBook != null) {
                PluginRely.startActivityOrFragment(mActivity, mBook.url, null);
            }
            // Dismiss runs even when no book is set, so the read action always closes the dialog
            // before the listener hears it.
            dismiss();
            if (mListener != null) {
                mListener.onAction();
            }
        });
        TextView change = text(root, 14);
        change.setText(R.string.rec_book_change);
        change.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onChangeBook(this);
            }
        });
        setContentView(root);
    }

    private TextView text(LinearLayout root, int sp) {
        TextView tv = new TextView(root.getContext());
        tv.setTextSize(sp);
        tv.setTextColor(Color.rgb(34, 34, 34));
        tv.setPadding(0, Util.dipToPixel2(6), 0, Util.dipToPixel2(6));
        root.addView(tv);
        return tv;
    }

    /** 1: from the store tab after yesterday's reading; 2: the default entry. */
    public void setDialogType(int type) {
        mType = type;
    }

    /**
     * book must not be null, since its fields are read without a check.
     */
    public void setBook(RecBookDialogManager.RecBook book, int index) {
        mBook = book;
        mName.setText(book.bookName);
        mAuthor.setText(book.author);
        mDesc.setText(book.desc);
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }
}
