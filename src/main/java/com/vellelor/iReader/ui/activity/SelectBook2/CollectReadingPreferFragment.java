/*
 * Shows the reading preference screen: a male card, a female card, a "both" option with a next
 * arrow, and a skip link. onCreateView inflates the layout and looks up the views, then
 * initViews() positions them and registers this fragment as their click listener. onClick logs the
 * choice with AdStatistics and hands a code to the ReadingPreferPresenter created in the
 * constructor. onResume names the page for tracking and records the page entry.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReader.ui.activity.SelectBook2.view.CollectInfoGenderCard;
import com.dj.sevenRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class CollectReadingPreferFragment extends BaseFragment<ReadingPreferPresenter> implements View.OnClickListener {
    private ImageView nextIcon;
    private TextView collectBothText;
    private CollectInfoGenderCard femaleCard;
    private CollectInfoGenderCard maleCard;
    private TextView titleText;
    private TextView skipText;

    public CollectReadingPreferFragment() {
        // The presenter is attached at construction, so mPresenter is ready before any click can
        // arrive.
        setPresenter(new ReadingPreferPresenter(this));
    }

    private void initViews() {
        titleText.getPaint().setFakeBoldText(true);
        // The cast requires the skip view's parent to be a ConstraintLayout; the top margin clears
        // the status bar plus 16 dp.
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) skipText.getLayoutParams();
        layoutParams.topMargin = Util.getStatusBarHeight() + Util.dipToPixel2(16);
        skipText.setLayoutParams(layoutParams);
        ViewGroup.MarginLayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
        // The title sits two ninths down the display: 1920 px gives 3840 / 9 = 426 with integer
        // division.
        layoutParams2.topMargin = (DeviceInfor.DisplayHeight() * 2) / 9;
        titleText.setLayoutParams(layoutParams2);
        skipText.setOnClickListener(this);
        maleCard.setOnClickListener(this);
        femaleCard.setOnClickListener(this);
        collectBothText.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.select_book_title);
    }

    @Override
    protected String getFragmentTitle() {
        return APP.getString(R.string.select_book_title);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // When Util.inQuickClick() reports true, no preference is saved and only the view click
        // tracker is called.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        // Codes passed to savePreference: female 2, male 1, both the next arrow and the "both"
        // text 0, skip -1.
        switch (view.getId()) {
            case R.id.card_female:
                AdStatistics.trackPreferenceSelect("click_preferenceselect_content", "女生小说", "女生小说");
                mPresenter.savePreference(2);
                break;
            case R.id.card_male:
                AdStatistics.trackPreferenceSelect("click_preferenceselect_content", "男生小说", "男生小说");
                mPresenter.savePreference(1);
                break;
            case R.id.iv_next:
            case R.id.tv_collect_both:
                AdStatistics.trackPreferenceSelect("click_preferenceselect_content", "我都爱看", "我都爱看");
                mPresenter.savePreference(0);
                break;
            // The skip id comes from the cn.jy.ad.sdk R class, the same one used to find the view
            // in onCreateView.
            case cn.jy.ad.sdk.R.id.tv_skip:
                AdStatistics.trackPreferenceSelect("click_preferenceselect_content", "跳过", "跳过");
                mPresenter.savePreference(-1);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);
        View inflate = layoutInflater.inflate(R.layout.fragment_collect_user_info, container, false);
        this.skipText = (TextView) inflate.findViewById(cn.jy.ad.sdk.R.id.tv_skip);
        this.titleText = (TextView) inflate.findViewById(R.id.id_title_tv);
        this.maleCard = (CollectInfoGenderCard) inflate.findViewById(R.id.card_male);
        this.femaleCard = (CollectInfoGenderCard) inflate.findViewById(R.id.card_female);
        this.collectBothText = (TextView) inflate.findViewById(R.id.tv_collect_both);
        this.nextIcon = (ImageView) inflate.findViewById(R.id.iv_next);
        // Must run after every findViewById above, since initViews uses all six fields.
        initViews();
        return inflate;
    }

    @Override
    public void onResume() {
        // Assigned before super.onResume(), so the values are already set when the base resume
        // runs.
        this.mPage = "偏好选择页";
        this.mPageType = "preferenceselect";
        super.onResume();
        AdStatistics.trackEnterPreference("enter_preferenceselect_page");
    }

    @Override
    public boolean needCheckHaveUpdate() {
        return false;
    }
}
