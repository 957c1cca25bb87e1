/*
 * Contract for the object that owns the reading-task progress view. It supplies the view and wires
 * its click and visibility listeners, starts and pauses the read task and updates its points, and
 * fetches gold status and tasks. It also applies the theme, style and read-duration config, and is
 * released when no longer needed.
 */
package com.torbedor.iReader.task.read;

import android.app.Activity;
import android.view.View;

import com.torbedor.iReader.task.ReadDurationConfig;

public interface IReadTaskProgressManager {

    void setTaskType(String type);

    View getReadTaskProgressLayout();

    void setOnClickListener(View.OnClickListener listener);

    void startReadTask();

    void pauseReadTask();

    void updateReadTaskPoint();

    void getGoldStatus();

    void release();

    void setOnVisibilityChangedListener(OnVisibilityChangedListener listener);

    void updateTheme(String themeId);

    void setDefaultStyleType(int defaultStyleType);

    void setReadTaskReadDuration(ReadDurationConfig readDurationConfig);

    String getReadTaskContentEvent();

    void fetcherTask(int taskType, int... option);

    void jumpGoldH5(Activity activity);

    /**
     * Receives the new visibility value when the progress view's visibility changes.
     */
    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }
}
