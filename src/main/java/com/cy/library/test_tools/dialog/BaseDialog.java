package com.cy.library.test_tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cy.library.test_tools.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the ad test dialogs: a title, a set button that closes it and a reset button that calls
 * reset(). Open dialogs stay in dialogMap until dismissed.
 */
public abstract class BaseDialog extends Dialog {
    public static final Map<BaseDialog, Integer> dialogMap = new ConcurrentHashMap<>();
    protected TextView titleTV;
    protected Button setBtn;
    protected Button resetBtn;

    protected BaseDialog(Context context) {
        super(context);
        setOnDismissListener(d -> dialogMap.remove(BaseDialog.this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTV = findViewById(R.id.tv_title);
        setBtn = findViewById(R.id.btn_set);
        resetBtn = findViewById(R.id.btn_reset);
        setBtn.setOnClickListener(v -> dismiss());
        resetBtn.setOnClickListener(v -> reset());
    }

    protected abstract void reset();
}
