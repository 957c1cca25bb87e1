package com.torbedor.iReader.read.task;

import java.util.Set;

/** The reader's side of the gold tasks: what the task config response updates; a view takes what it shows. */
public interface ReadTaskView {
    default void updateTotalCoin(int totalCoin) {
    }

    default void updateBookReadTotalTime(long totalTime) {
    }

    default void updateFloatConfig(FloatConfig floatConfig) {
    }

    default void updateNewUserGoldDialogConfig(ReadQuitInfo quitInfo) {
    }

    default void updateRiskBookIds(Set<String> riskBookIds) {
    }

    default void updateHalfWelfareUrl(String url) {
    }

    default void onNewUserTaskParsed() {
    }

    default void updateGoldNum(int todayCoin) {
    }

    default void showTaskPopup(ReadGoldTask task) {
    }
}
