package com.torbedor.iReader.ui.view.widget.dialog;

/** A dialog's button events: what 11 is the right (confirm) button, 12 the left one. */
public interface IDefaultFooterListener {
    void onEvent(int what, Object msg);
}
