/*
 * Turns a reading-preference choice into the string stored on CollectUserInfoActivity and decides
 * the next step: another page or the end of collection. The activity is held through a
 * WeakReference set in onAttach. savePreference therefore needs onAttach to have run with a
 * CollectUserInfoActivity, and that activity must still be reachable.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.app.Activity;

import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.lang.ref.WeakReference;

public class ReadingPreferPresenter extends FragmentPresenter<CollectReadingPreferFragment> {

    /** 未选择任何偏好 */
    public static final int VALUE_NONE = -1;

    /** 包含男生和女生 */
    public static final int VALUE_ALL = 0;

    /** 仅男生 */
    public static final int VALUE_MALE = 1;

    /** 仅女生 */
    public static final int VALUE_FEMALE = 2;

    /**
     * Assigned only in onAttach for a CollectUserInfoActivity host; savePreference dereferences
     * get() without checking it.
     */
    private WeakReference<CollectUserInfoActivity> activityRef;

    public ReadingPreferPresenter(CollectReadingPreferFragment view) {
        super(view);
    }

    /**
     * 保存偏好并跳转下一步
     *
     * @param preference 选择值（VALUE_* 常量）
     */
    public void savePreference(int preference) {
        // Any negative value, such as VALUE_NONE, stores "0" and ends collection at once.
        if (preference < 0) {
            activityRef.get().setReadingPreference("0");
            activityRef.get().finishCollect();
        } else {
            String preferenceStr = String.valueOf(preference);
            // VALUE_ALL is stored as both codes joined: 0 becomes "1,2", while 1 and 2 are stored
            // as "1" and "2".
            if (preference == VALUE_ALL) {
                preferenceStr = VALUE_MALE + "," + VALUE_FEMALE;
            }

            activityRef.get().setReadingPreference(preferenceStr);

            // Moves to page 1 when the ABTestUtil check passes or the collect type is 2; otherwise
            // collection ends here.
            if (ABTestUtil.isBt2ForKeyC() || (activityRef.get().getCollectType() == 2)) {
                activityRef.get().switchPage(1);
            } else {
                activityRef.get().finishCollect();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CollectUserInfoActivity) {
            activityRef = new WeakReference<>((CollectUserInfoActivity) activity);
        }
    }
}
