package com.torbedor.iReader.ui.view.widget.editor;

import android.text.Html;

/** Text of the app's editor: HTML as shown in a TextView. */
public class ZyEditorHelper {

    public static CharSequence fromHtml(String html) {
        return html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
