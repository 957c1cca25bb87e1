/*
 * Lets the user pick a male or female reading preference, or skip. The choice is recorded in a
 * PreferenceSelectionStore and forwarded through GenderPreferencePresenter. A pick marks the
 * chosen option selected, disables all five clickable views so only one choice goes through, and
 * updates the store. It then animates the other option off screen and sends the store's selected
 * value. Skip adds type 3 and shows the loading text without animating. All view fields and the
 * store are created in onCreateView and must exist before onClick.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReader.ui.activity.SelectBook.preference.PreferenceSelectionStore;
import com.dj.sevenRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;

public class Select2Fragment extends BaseFragment<GenderPreferencePresenter> implements View.OnClickListener {
    private TextView titleView;
    private TextView skipView;
    private ImageView maleCheck;
    private ImageView femaleCheck;
    private TextView maleName;
    private TextView femaleName;
    private TextView loadingView;

    private PreferenceSelectionStore preferenceStore;
    /**
     * Pixel distance the unselected option slides left. It starts at the display width and is
     * replaced by the tapped icon's right edge before each animation.
     */
    private int indicatorOffset = PluginRely.getDisplayWidth();
    /**
     * 90dp in pixels, used as the starting height when the hidden option collapses.
     */
    private int itemWidth = Util.dipToPixel2(90);
    /**
     * Starting top margin in pixels, which shrinks to zero together with the height.
     */
    private int itemTopMargin = Util.dipToPixel2(22.67f);

    public Select2Fragment() {
        setPresenter(new GenderPreferencePresenter(this));
    }

    // ---------------- 业务逻辑 ----------------
    private void trackPreferenceClick(String button) {
        // JSONObject.put throws a checked JSONException, and any failure is swallowed so tracking
        // never interrupts the click.
        try {
            JSONObject params = new JSONObject();
            params.put("page", getFragmentTitle());
            params.put("block", "item");
            params.put("position", "偏好选择");
            params.put("content", "偏好选择");
            params.put("button", button);
            AdStatistics.track("click_Item", params);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Adds the type if it is absent and removes it if present. A null store, before onCreateView,
     * is ignored.
     */
    private void togglePreference(int preferenceType) {
        if (preferenceStore == null) return;
        if (preferenceStore.hasType(preferenceType)) {
            preferenceStore.removeType(preferenceType);
        } else {
            preferenceStore.addType(preferenceType);
        }
    }

    /**
     * Replaces the skip text with the loading string and removes its compound drawables.
     */
    private void showLoading() {
        if (skipView != null) {
            skipView.setText(R.string.select_usr_preference_loading);
            skipView.setCompoundDrawables(null, null, null, null);
        }
    }

    private void disableClicks(View... views) {
        if (views == null) return;
        for (View view : views) {
            if (view != null) {
                view.setClickable(false);
            }
        }
    }

    private void setViewsSelected(boolean selected, View... views) {
        if (views == null) return;
        for (View view : views) {
            if (view != null) {
                view.setSelected(selected);
            }
        }
    }

    private void animateHide(final TextView target, final ImageView icon) {
        if (titleView != null) titleView.setVisibility(View.GONE);
        if (skipView != null) skipView.setVisibility(View.INVISIBLE);
        if (loadingView != null) loadingView.setVisibility(View.INVISIBLE);

        // Animates from 0 to 900 over 900ms with a linear interpolator, so the value roughly
        // tracks elapsed milliseconds.
        ValueAnimator animator = ValueAnimator.ofInt(900);
        animator.setDuration(900);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Phase one: slide left in proportion to progress; for example, value 200 gives
                // ratio -0.5, which is half of indicatorOffset.
                if (value <= 400) {
                    float ratio = -value / 400f;
                    target.setTranslationX(ratio * indicatorOffset);
                    icon.setTranslationX(ratio * indicatorOffset);
                } else if (value <= 700) {
                    float ratio = (700 - value) / 300f;
                    icon.setVisibility(View.GONE);
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) target.getLayoutParams();
                    params.height = (int) (itemWidth * ratio);
                    params.topMargin = (int) (itemTopMargin * ratio);
                    target.setLayoutParams(params);
                } else if (target != null && target.getVisibility() != View.GONE) {
                    target.setVisibility(View.GONE);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.start();
    }

    // ---------------- Fragment 回调 ----------------
    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.select_book_title);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.select_book_title);
    }

    /**
     * Disables all choices and shows the loading text, without touching the store or the
     * presenter.
     */
    public void onSelectionFinished(int finalPreference) {
        // 按钮交互禁用
        disableClicks(femaleName, maleName, maleCheck, femaleCheck, skipView);
        showLoading();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat taps are reported to tracking but otherwise ignored.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.id_male_name:
            case R.id.id_male_checked_iv: {
                // The tapped icon's right edge becomes the slide distance for the other option.
                indicatorOffset = maleCheck.getRight();
                setViewsSelected(true, maleName, maleCheck);
                // Disabling every option right away means togglePreference runs once on the fresh
                // store, so it always adds the type.
                disableClicks(femaleName, maleName, maleCheck, femaleCheck, skipView);
                togglePreference(1);
                animateHide(femaleName, femaleCheck);
                // Reads the store after the toggle, so the sent value includes the type just
                // added.
                mPresenter.sendPreferenceComplete(preferenceStore.getSelectedValue());
                trackPreferenceClick("男生");
                break;
            }
            case R.id.id_female_name:
            case R.id.id_female_checked_iv: {
                indicatorOffset = femaleCheck.getRight();
                setViewsSelected(true, femaleName, femaleCheck);
                disableClicks(femaleName, maleName, maleCheck, femaleCheck, skipView);
                togglePreference(2);
                animateHide(maleName, maleCheck);
                mPresenter.sendPreferenceComplete(preferenceStore.getSelectedValue());
                trackPreferenceClick("女生");
                break;
            }
            case R.id.Id_preference_skip: {
                disableClicks(femaleName, maleName, maleCheck, femaleCheck, skipView);
                showLoading();
                // Skip records type 3 and sends at once; the name and icon views stay in place.
                preferenceStore.addType(3);
                mPresenter.sendPreferenceComplete(preferenceStore.getSelectedValue());
                trackPreferenceClick("随便看看");
                break;
            }
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.select_usr_preference_fragment, container, false);

        skipView = root.findViewById(R.id.Id_preference_skip);
        titleView = root.findViewById(R.id.id_title_tv);
        loadingView = root.findViewById(R.id.id_loading_tv);
        femaleCheck = root.findViewById(R.id.id_female_checked_iv);
        femaleName = root.findViewById(R.id.id_female_name);
        maleCheck = root.findViewById(R.id.id_male_checked_iv);
        maleName = root.findViewById(R.id.id_male_name);

        // Starts with nothing selected, so the selected visuals appear only after a tap.
        maleCheck.setSelected(false);
        maleName.setSelected(false);
        femaleCheck.setSelected(false);
        femaleName.setSelected(false);
        // A new store on each view creation discards any earlier choice.
        preferenceStore = new PreferenceSelectionStore();
        skipView.setOnClickListener(this);
        maleCheck.setOnClickListener(this);
        maleName.setOnClickListener(this);
        femaleCheck.setOnClickListener(this);
        femaleName.setOnClickListener(this);

        return root;
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }
}
