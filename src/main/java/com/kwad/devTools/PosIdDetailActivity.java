/*
 * Edits the debug settings of one ad position: a conversion type, a material type, or a creative
 * id. Entering a creative id clears both types, and picking a type clears the creative id.
 * onCreate finds the record for the intent's position id in the stored JSON array and keeps it in
 * posInfo; every later change mutates that object and then savePosInfo writes it back over the
 * matching stored record. Type choices come from PosIdConfigListActivity, started with request
 * codes 1 and 2 and answered in onActivityResult.
 */
package com.kwad.devTools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.cy.library.test_tools.R;
import com.kwad.devTools.b.PosInfo;
import com.kwad.devTools.b.PosTypeOption;
import com.kwad.devTools.d.TypeFilter;
import com.kwad.devTools.e.ConfigStore;
import com.kwad.devTools.e.PosInfoSerializer;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widgets.ToastHelper;

public class PosIdDetailActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView clearButton;
    ImageView clearCreativeIdButton;
    TextView convertTypeText;
    EditText creativeIdInput;
    private LinearLayout materialTypeRow;
    TextView materialTypeText;
    private TypeFilter typeFilter;
    /**
     * Working copy of this position's record, separate from the objects in any parsed list. Each
     * change reaches storage only through savePosInfo or resetPosInfo.
     */
    PosInfo posInfo = null;
    private LinearLayout convertTypeRow = null;
    /**
     * Raw JSON option lists read from ConfigStore in onCreate and passed unchanged to the picker.
     * materialTypeStr is reloaded when the type filter finishes.
     */
    private String materialTypeStr = null;
    private String convTypeStr = null;

    /**
     * Always returns a list. An empty or unparsable string gives an empty one, and non-object
     * entries are skipped.
     */
    private static List<PosInfo> parsePosInfos(String str) {
        ArrayList arrayList = new ArrayList();
        try {
            if (!TextUtils.isEmpty(str)) {
                JSONArray init = new JSONArray(str);
                if (init.length() > 0) {
                    for (int i = 0; i < init.length(); i++) {
                        JSONObject optJSONObject = init.optJSONObject(i);
                        if (optJSONObject != null) {
                            PosInfo posInfo = new PosInfo();
                            posInfo.parseJson(optJSONObject);
                            arrayList.add(posInfo);
                        }
                    }
                }
            }
        } catch (JSONException unused) {
        }
        return arrayList;
    }

    /**
     * Reads the stored array again, swaps the first record whose posId matches for the given
     * object, and writes the whole array back. Nothing is written when the stored string is empty,
     * and the Clear state is then left as it was. If no record matches, the array is rewritten
     * unchanged but Clear is still enabled.
     */
    private void savePosInfo(PosInfo posInfo) {
        String a = ConfigStore.getPosConfig(this);
        if (TextUtils.isEmpty(a)) {
            return;
        }
        List<PosInfo> parsePosInfos = parsePosInfos(a);
        int i = 0;
        while (true) {
            if (i >= parsePosInfos.size()) {
                break;
            } else if (parsePosInfos.get(i).posId == posInfo.posId) {
                parsePosInfos.set(i, posInfo);
                break;
            } else {
                i++;
            }
        }
        ConfigStore.savePosConfig(this, PosInfoSerializer.toJsonArray(parsePosInfos).toString());
        setClearEnabled(true);
    }

    private void setClearEnabled(boolean z) {
        // The selected flag marks whether any setting is present. The Clear click handler does not
        // read it.
        this.clearButton.setTextColor(ContextCompat.getColor(this, z ? R.color.ksad_white : R.color.ksad_gray_bf));
        this.clearButton.setSelected(z);
    }

    /**
     * Clears all three settings in both the stored records and the in-memory posInfo, because the
     * parsed list holds separate copies. Clearing only the stored side would let the next
     * savePosInfo write the old values back; clearing only posInfo would let a reopen load them
     * again.
     */
    private void resetPosInfo(PosInfo posInfo) {
        String a = ConfigStore.getPosConfig(this);
        if (TextUtils.isEmpty(a)) {
            return;
        }
        List<PosInfo> parsePosInfos = parsePosInfos(a);
        // Every record with this id is cleared, unlike savePosInfo, which replaces only the first.
        for (PosInfo posInfo2 : parsePosInfos) {
            if (posInfo2.posId == posInfo.posId) {
                posInfo2.materialType = 0;
                posInfo2.materialTypeName = "";
                posInfo2.convType = 0;
                posInfo2.convTypeName = "";
                posInfo2.creativeId = 0;
                posInfo2.creativeIdText = "";
            }
        }
        PosInfo currentPosInfo = this.posInfo;
        currentPosInfo.materialType = 0;
        currentPosInfo.materialTypeName = "";
        currentPosInfo.convType = 0;
        currentPosInfo.convTypeName = "";
        currentPosInfo.creativeId = 0;
        currentPosInfo.creativeIdText = "";
        ConfigStore.savePosConfig(this, PosInfoSerializer.toJsonArray(parsePosInfos).toString());
        setClearEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // On ACTION_DOWN with an EditText focused, a touch outside its window bounds hides the
        // cursor and the keyboard, while a touch inside keeps both. The bounds are exclusive, so a
        // touch exactly on an edge counts as outside.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            // Hide the keyboard when touching outside the focused input field
            boolean hideKeyboard = true;
            if (currentFocus != null && (currentFocus instanceof EditText)) {
                int[] location = {0, 0};
                currentFocus.getLocationInWindow(location);
                int left = location[0];
                int top = location[1];
                // For example, a field at (20, 100) that is 300 wide and 50 high gives width 320
                // and height 150, so the inside is x strictly between 20 and 320 and y strictly
                // between 100 and 150.
                int height = currentFocus.getHeight() + top;
                int width = currentFocus.getWidth() + left;
                if (motionEvent.getX() <= left || motionEvent.getX() >= width || motionEvent.getY() <= top || motionEvent.getY() >= height) {
                    ((EditText) currentFocus).setCursorVisible(false);
                } else {
                    ((EditText) currentFocus).setCursorVisible(true);
                    hideKeyboard = false;
                }
            } else {
                hideKeyboard = false;
            }
            if (hideKeyboard) {
                InputMethodManager inputMethodManager = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    // currentFocus is non-null here, because hideKeyboard stays true only in the
                    // EditText branch.
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(motionEvent);
        } else if (getWindow().superDispatchTouchEvent(motionEvent)) {
            return true;
        } else {
            return super.dispatchTouchEvent(motionEvent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        PosTypeOption posTypeOption;
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1 is the conversion-type picker and request 2 is the material-type picker.
        if (resultCode != RESULT_OK || intent == null) {
            return;
        }
        // After either pick, the creative id is zeroed and the input emptied before saving, since
        // a type and a creative id are not kept together. Emptying the input runs the watcher's
        // empty branch, which saves and turns Clear off; the savePosInfo call that follows saves
        // again and turns it back on.
        if (requestCode == 1) {
            PosTypeOption posTypeOption2 = (PosTypeOption) intent.getSerializableExtra("key_type_selected");
            if (posTypeOption2 != null) {
                this.convertTypeText.setText(posTypeOption2.name);
                PosInfo posInfo = this.posInfo;
                posInfo.convType = posTypeOption2.type;
                posInfo.convTypeName = posTypeOption2.name;
                posInfo.creativeId = 0;
                posInfo.creativeIdText = "";
                this.creativeIdInput.setText("");
                savePosInfo(this.posInfo);
            }
        } else if (requestCode != 2 || (posTypeOption = (PosTypeOption) intent.getSerializableExtra("key_type_selected")) == null) {
        } else {
            this.materialTypeText.setText(posTypeOption.name);
            PosInfo posInfo = this.posInfo;
            posInfo.materialType = posTypeOption.type;
            posInfo.materialTypeName = posTypeOption.name;
            posInfo.creativeId = 0;
            posInfo.creativeIdText = "";
            this.creativeIdInput.setText("");
            savePosInfo(this.posInfo);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view.equals(this.backButton)) {
            onBackPressed();
        } else if (view.equals(this.convertTypeRow)) {
            // The picker receives only the conversion-type JSON, so it lists conversion options;
            // the string resource becomes its page title.
            Intent intent = new Intent(this, PosIdConfigListActivity.class);
            intent.putExtra("key_page_title", getString(R.string.ksad_campaign_type));
            intent.putExtra("key_conv_type_str", this.convTypeStr);
            startActivityForResult(intent, 1);
        } else if (view.equals(this.materialTypeRow)) {
            Intent intent2 = new Intent(this, PosIdConfigListActivity.class);
            intent2.putExtra("key_page_title", getString(R.string.ksad_material_type));
            intent2.putExtra("key_material_type_str", this.materialTypeStr);
            // The position's supported material types filter the picker's list. If this list is
            // null or empty, the picker shows no material options.
            intent2.putExtra("key_type_list", this.posInfo.supportedMaterialTypes);
            startActivityForResult(intent2, 2);
        } else if (view.equals(this.clearButton)) {
            // The input is emptied first, so the watcher's empty branch saves a zero creative id.
            // resetPosInfo then clears the types as well and turns Clear off.
            this.materialTypeText.setText(getString(R.string.ksad_select));
            this.convertTypeText.setText(getString(R.string.ksad_select));
            this.creativeIdInput.setText("");
            resetPosInfo(this.posInfo);
        } else if (view.equals(this.clearCreativeIdButton)) {
            // Emptying the input triggers the watcher, which zeroes and saves the creative id.
            this.creativeIdInput.setText("");
            setClearEnabled(false);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        PosInfo posInfo;
        super.onCreate(bundle);
        setContentView(R.layout.ksad_activity_pos_detail);
        // 0 means the extra is missing. The screen then shows an error toast and stays blank, with
        // no listeners attached.
        long longExtra = getIntent().getLongExtra("key_pos_id", 0L);
        if (longExtra == 0) {
            ToastHelper.show(Toast.makeText(this, "未知异常", Toast.LENGTH_SHORT));
            return;
        }
        String a = ConfigStore.getPosConfig(this);
        PosInfo posInfo2 = null;
        if (!TextUtils.isEmpty(a)) {
            // Linear search for the first record with the requested id. posInfo ends null when
            // none matches or nothing is stored.
            Iterator<PosInfo> it = parsePosInfos(a).iterator();
            while (true) {
                if (!it.hasNext()) {
                    posInfo = null;
                    break;
                }
                posInfo = it.next();
                if (posInfo.posId == longExtra) {
                    break;
                }
            }
            posInfo2 = posInfo;
        }
        this.posInfo = posInfo2;
        if (this.posInfo == null) {
            ToastHelper.show(Toast.makeText(this, "未知异常", Toast.LENGTH_SHORT));
            return;
        }
        this.materialTypeStr = ConfigStore.getMaterialTypeConfig(this);
        this.convTypeStr = ConfigStore.getConvTypeConfig(this);
        ((TextView) findViewById(R.id.ksad_tv_pos_id)).setText(String.valueOf(this.posInfo.posId));
        ((TextView) findViewById(R.id.ksad_tv_pos_type)).setText(this.posInfo.posTypeName);
        this.creativeIdInput = (EditText) findViewById(R.id.kasd_tv_creative_id);
        this.convertTypeText = (TextView) findViewById(R.id.ksad_tv_convert_type);
        this.materialTypeText = (TextView) findViewById(R.id.ksad_tv_material_type);
        this.clearCreativeIdButton = (ImageView) findViewById(R.id.ksad_tv_clear_creative_id);
        // z records whether any of the three settings is present and later sets the Clear state.
        // For example, a record with only materialTypeName set enables Clear.
        boolean z = !TextUtils.isEmpty(this.posInfo.convTypeName);
        if (z) {
            this.convertTypeText.setText(this.posInfo.convTypeName);
        }
        if (!TextUtils.isEmpty(this.posInfo.materialTypeName)) {
            z = true;
            this.materialTypeText.setText(this.posInfo.materialTypeName);
        }
        if (!TextUtils.isEmpty(this.posInfo.creativeIdText)) {
            z = true;
            this.creativeIdInput.setText(this.posInfo.creativeIdText);
        }
        // Registered after the stored creative id is put into the field, so restoring it does not
        // clear the saved types.
        this.creativeIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // A creative id overrides the convert and material type selection
                if (editable.length() > 0) {
                    PosIdDetailActivity.this.clearCreativeIdButton.setVisibility(View.VISIBLE);
                    PosIdDetailActivity.this.materialTypeText.setText("");
                    PosIdDetailActivity.this.convertTypeText.setText("");
                    PosInfo posInfo3 = PosIdDetailActivity.this.posInfo;
                    posInfo3.materialType = 0;
                    posInfo3.materialTypeName = "";
                    posInfo3.convType = 0;
                    posInfo3.convTypeName = "";
                    PosIdDetailActivity posIdDetailActivity = PosIdDetailActivity.this;
                    posIdDetailActivity.materialTypeText.setText(posIdDetailActivity.getString(R.string.ksad_select));
                    PosIdDetailActivity posIdDetailActivity2 = PosIdDetailActivity.this;
                    posIdDetailActivity2.convertTypeText.setText(posIdDetailActivity2.getString(R.string.ksad_select));
                    // If the text is not a valid long, such as a value above Long.MAX_VALUE, a
                    // toast is shown and creativeId and creativeIdText keep their previous values.
                    // The record is still saved with both types cleared.
                    try {
                        PosIdDetailActivity.this.posInfo.creativeId = Long.parseLong(editable.toString());
                        PosIdDetailActivity.this.posInfo.creativeIdText = editable.toString();
                    } catch (Throwable unused) {
                        ToastHelper.show(Toast.makeText(PosIdDetailActivity.this.getApplicationContext(), "数据格式异常，重新输入", Toast.LENGTH_SHORT));
                    }
                    PosIdDetailActivity posIdDetailActivity3 = PosIdDetailActivity.this;
                    posIdDetailActivity3.savePosInfo(posIdDetailActivity3.posInfo);
                } else {
                    // Empty text zeroes the creative id, saves, and turns Clear off even when a
                    // type is still set. onActivityResult turns it back on through its own
                    // savePosInfo call.
                    try {
                        PosIdDetailActivity.this.posInfo.creativeId = 0L;
                        PosIdDetailActivity.this.posInfo.creativeIdText = "";
                        PosIdDetailActivity.this.clearCreativeIdButton.setVisibility(View.GONE);
                    } catch (Throwable unused2) {
                        ToastHelper.show(Toast.makeText(PosIdDetailActivity.this.getApplicationContext(), "数据格式异常，重新输入", Toast.LENGTH_SHORT));
                    }
                    PosIdDetailActivity posIdDetailActivity3 = PosIdDetailActivity.this;
                    posIdDetailActivity3.savePosInfo(posIdDetailActivity3.posInfo);
                    PosIdDetailActivity.this.setClearEnabled(false);
                }
            }
        });
        this.backButton = (ImageView) findViewById(R.id.ksad_iv_back);
        this.convertTypeRow = (LinearLayout) findViewById(R.id.ksad_ll_convert_type);
        this.materialTypeRow = (LinearLayout) findViewById(R.id.ksad_ll_material_type);
        this.clearButton = (TextView) findViewById(R.id.ksad_tv_clear);
        // The input field is included too, so taps on it also reach onClick, where they match no
        // branch.
        View[] viewArr = {this.backButton, this.convertTypeRow, this.materialTypeRow, this.clearButton, this.clearCreativeIdButton, this.creativeIdInput};
        for (int i = 0; i < 6; i++) {
            viewArr[i].setOnClickListener(this);
        }
        setClearEnabled(z);
        // When the type filter reports completion, the material-type JSON is reloaded from storage
        // and the material row is clicked from code, which opens the picker with the fresh
        // options.
        this.typeFilter = new TypeFilter(this);
        this.typeFilter.listener = new TypeFilter.OnTypeFilterListener() {
            @Override
            public final void onFinish() {
                PosIdDetailActivity posIdDetailActivity = PosIdDetailActivity.this;
                posIdDetailActivity.materialTypeStr = ConfigStore.getMaterialTypeConfig(posIdDetailActivity);
                PosIdDetailActivity.this.materialTypeRow.performClick();
            }
        };
    }
}
