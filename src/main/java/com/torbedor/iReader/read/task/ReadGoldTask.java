/*
 * Holds one reading gold task from the task config. Its fields are public and also have setters,
 * so parsing code can fill them either way. The creation time is stamped once when the object is
 * built and never changes. Config items are gathered through addConfigs into a list that is made
 * on first use.
 */
package com.torbedor.iReader.read.task;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/** A reading gold task from the task config (reading time, add to shelf, new book, ...). */
public class ReadGoldTask {
    /** When this client built the task: a task counts only on the day it was fetched. */
    private final long createTimeStamp = Util.getServerTimeOrPhoneTime();
    public String key;
    public String inCrId;
    public String showName;
    public String content;
    public String welfareType;
    public int status;
    public int type;
    public int forceWaitTime;
    public int coin;
    public int prestigeNum;
    public int showNotClickNum;
    public int count;
    public int oneBookTime;
    public int oneBookCoin;
    public boolean showInsertPage;
    public boolean onlyBook;
    public BeforeDawnConfig beforeDawn;
    public CurrentBookTask currentBook;
    public ReadGoldTaskExtension extension;
    public ReadGoldTaskStatus taskStatus;
    /**
     * Stays null until addConfigs is first called, so getConfigs returns null before then.
     */
    private List<ConfigItem> configs;

    /**
     * Set once by Util.getServerTimeOrPhoneTime when the object is built. There is no setter, so a
     * task built on an earlier day keeps that day's stamp.
     */
    public long getCreateTimeStamp() { return createTimeStamp; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getInCrId() { return inCrId; }
    public void setInCrId(String inCrId) { this.inCrId = inCrId; }
    public void setShowName(String showName) { this.showName = showName; }
    public void setContent(String content) { this.content = content; }
    public void setWelfareType(String welfareType) { this.welfareType = welfareType; }
    public void setStatus(int status) { this.status = status; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public void setForceWaitTime(int forceWaitTime) { this.forceWaitTime = forceWaitTime; }
    public int getCoin() { return coin; }
    public void setCoin(int coin) { this.coin = coin; }
    public int getPrestigeNum() { return prestigeNum; }
    public void setPrestigeNum(int prestigeNum) { this.prestigeNum = prestigeNum; }
    public void setShowNotClickNum(int showNotClickNum) { this.showNotClickNum = showNotClickNum; }
    public void setCount(int count) { this.count = count; }
    public int getOneBookTime() { return oneBookTime; }
    public void setOneBookTime(int oneBookTime) { this.oneBookTime = oneBookTime; }
    public int getOneBookCoin() { return oneBookCoin; }
    public void setOneBookCoin(int oneBookCoin) { this.oneBookCoin = oneBookCoin; }
    public void setShowInsertPage(boolean showInsertPage) { this.showInsertPage = showInsertPage; }
    public boolean isOnlyBook() { return onlyBook; }
    public void setOnlyBook(boolean onlyBook) { this.onlyBook = onlyBook; }
    public void setBeforeDawn(BeforeDawnConfig beforeDawn) { this.beforeDawn = beforeDawn; }
    public CurrentBookTask getCurrentBook() { return currentBook; }
    public void setCurrentBook(CurrentBookTask currentBook) { this.currentBook = currentBook; }
    public void setExtension(ReadGoldTaskExtension extension) { this.extension = extension; }
    public void setTaskStatus(ReadGoldTaskStatus taskStatus) { this.taskStatus = taskStatus; }

    /**
     * Returns the list itself, not a copy, so items added through it are seen by later callers; it
     * is null when nothing was added.
     */
    public List<ConfigItem> getConfigs() { return configs; }

    /**
     * The list is created on the first call. Nulls and duplicate items are added as given, in call
     * order.
     */
    public void addConfigs(ConfigItem item) {
        if (configs == null) {
            configs = new ArrayList<>();
        }
        configs.add(item);
    }
}
