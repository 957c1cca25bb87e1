package com.vellelor.iReader.ui.activity.SelectBook;

import android.os.Bundle;
import android.os.Message;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.vellelor.iReader.ui.activity.SelectBook2.Select2Fragment;

/**
 * The gender pick the main screen opens for a user who has not chosen yet (Select2Fragment).
 * The choice arrives as message 920020 (obj: the preference), is kept, and the page closes with
 * RESULT_OK.
 */
public class SelectBookActivity extends ActivityBase {

    private static final int MSG_PREFERENCE_COMPLETE = 920020;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Select2Fragment()).commitNow();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MSG_PREFERENCE_COMPLETE) {
            return super.handleMessage(msg);
        }
        SPHelper.getInstance().setString("sp_key_select_preference", String.valueOf(msg.obj));
        SPHelper.getInstance().setBoolean("has_show_select_guide", true);
        setResult(RESULT_OK);
        finish();
        return true;
    }
}
