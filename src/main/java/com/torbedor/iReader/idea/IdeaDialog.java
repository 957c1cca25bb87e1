/*
 * Builds an AlertDialog holding a text field and a private-only checkbox. The publish button hands
 * the typed text, the care type and the checkbox state to the listener.
 */
package com.torbedor.iReader.idea;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The dialog for writing an idea on a selection: the text, and whether only the writer sees it.
 * extras may hold "careType" (what the idea is about; default "idea").
 */
public class IdeaDialog {

    public interface IdeaDialogListener {
        void onComplete(String sourceId, String careType, boolean isPrivate);
    }

    private final AlertDialog mDialog;

    public IdeaDialog(Activity activity, final IdeaDialogListener listener, Bundle extras) {
        // A missing key also yields "idea", so only an explicit value changes the type.
        final String careType = extras == null ? "idea" : extras.getString("careType", "idea");
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(activity);
        input.setHint("写下你的想法");
        final CheckBox privacy = new CheckBox(activity);
        privacy.setText("仅自己可见");
        content.addView(input);
        content.addView(privacy);
        // The cancel button has no handler and only closes the dialog.
        mDialog = new AlertDialog.Builder(activity).setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("发布", (d, w) -> {
                    // Empty input closes the dialog without calling the listener.
                    if (!TextUtils.isEmpty(input.getText())) {
                        // The typed text goes in as the listener's first argument.
                        listener.onComplete(input.getText().toString(), careType, privacy.isChecked());
                    }
                }).create();
    }

    public void show() {
        mDialog.show();
    }
}
