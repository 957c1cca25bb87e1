package com.torbedor.iReader.read.task;

import android.os.Parcel;
import android.os.Parcelable;

/** The thirty-day task the server offers: the red-envelope amount (today, this month) and who it is for. */
public class ThirtyTaskData implements Parcelable {

    public float amount;
    public float monthAmount;
    public boolean newUser;
    /** The book whose reading earned the task, when there is one. */
    public String eventBookId;
    public String url;
    public String formatAmount;
    /** 1: received, 2: expired. */
    public int status;
    /** 1: the re-activation task, else the thirty-day task. */
    public int taskType;
    public int days;
    /** 1: the close-book popup is the full dialog, else the simple one. */
    public int showType;
    public int withdrawType;
    public int chapterEndShowLimit;
    /** Minutes read today before the chapter-end entry shows. */
    public int chapterEndDayReadTime;

    public ThirtyTaskData() {
    }

    public boolean isFinished() {
        return status == 1;
    }

    public boolean isOver() {
        return status == 2;
    }

    public boolean isThirtyTask() {
        return taskType != 1;
    }

    public boolean isNewUser() {
        return newUser;
    }

    /** Whether the full dialog shows (else the simple one). */
    public boolean c() {
        return showType == 1;
    }

    protected ThirtyTaskData(Parcel in) {
        amount = in.readFloat();
        monthAmount = in.readFloat();
        newUser = in.readInt() == 1;
        showType = in.readInt();
        eventBookId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(amount);
        dest.writeFloat(monthAmount);
        dest.writeInt(newUser ? 1 : 0);
        dest.writeInt(showType);
        dest.writeString(eventBookId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThirtyTaskData> CREATOR = new Creator<ThirtyTaskData>() {
        @Override
        public ThirtyTaskData createFromParcel(Parcel in) {
            return new ThirtyTaskData(in);
        }

        @Override
        public ThirtyTaskData[] newArray(int size) {
            return new ThirtyTaskData[size];
        }
    };
}
