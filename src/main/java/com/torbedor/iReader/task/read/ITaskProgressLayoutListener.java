/*
 * Progress-bar widget contract: the widget exposes itself as a View and takes tip text, style,
 * progress, a multiplier text and on/off switches for the multiplier and a right arrow. Its
 * startAwardAnim takes an int duration and a center flag.
 */
package com.torbedor.iReader.task.read;

import android.view.View;

/**
 * 进度条接口
 */

public interface ITaskProgressLayoutListener {


    View getView();

    void startAwardAnim(int totalVoice, int totalVoiceDur, int coins, boolean center);

    void setTipsText(String tips, int stringId);

    void setStyleType(int styleType);

    void setOnProgressChangeListener(OnProgressChangeListener listener);

    void setProgress(int progress);

    void setCoefficientText(String ext); // 设置倍数值

    void setTipsText(String tips);

    void showExtCoefficient(boolean b);

    void showRightArrowDrawable(boolean b);
}
