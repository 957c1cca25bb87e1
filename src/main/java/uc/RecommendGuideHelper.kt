package uc

import com.torbedor.iReader.DB.SPHelper

/** The novel-recommend guide for returning users: shown at most three times. */
object RecommendGuideHelper {

    fun canShow(): Boolean = SPHelper.getInstance().getInt("sp_key_recommend_guide_target_user_guide", 0) < 3
}
