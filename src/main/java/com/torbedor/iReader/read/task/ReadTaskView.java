package com.torbedor.iReader.read.task;

import java.util.Set;

/** The reader's side of the gold tasks: what the task config response updates. */
public interface ReadTaskView {
    void updateTotalCoin(int totalCoin);

    void updateBookReadTotalTime(long totalTime);

    void updateFloatConfig(FloatConfig floatConfig);

    void updateNewUserGoldDialogConfig(ReadQuitInfo quitInfo);

    void updateRiskBookIds(Set<String> riskBookIds);

    void updateHalfWelfareUrl(String url);

    void onNewUserTaskParsed();

    void updateGoldNum(int todayCoin);

    void showTaskPopup(ReadGoldTask task);
}
