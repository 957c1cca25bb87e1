package com.torbedor.iReader.read.task;

/** The new-book task on the open book: minutes still needed and its state (1 doing, 2 done, not yet reported). */
public class CurrentBookTask {
    public int flag;
    public int needTime;
    public int doStatus;

    public void setFlag(int flag) { this.flag = flag; }
    public int getNeedTime() { return needTime; }
    public void setNeedTime(int needTime) { this.needTime = needTime; }
    public void setDoStatus(int doStatus) { this.doStatus = doStatus; }

    public boolean isDoing() {
        return doStatus == 1;
    }

    public boolean isDone() {
        return doStatus == 2;
    }
}
