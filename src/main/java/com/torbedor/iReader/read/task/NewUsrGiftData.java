/*
 * Holds the new-user gift the server describes and passes it between Android components as a
 * Parcelable. Setters take doubles and store floats. The Parcel constructor, reached through
 * CREATOR, reads back the fields writeToParcel writes in the same order, so the two must change
 * together.
 */
package com.torbedor.iReader.read.task;

import android.os.Parcel;
import android.os.Parcelable;

/** The new user's gift: the amount (today, this month), its page, and where it may show. */
public class NewUsrGiftData implements Parcelable {

    private float amount;
    private float monthAmount;
    private String url;
    private boolean show;
    private boolean bookstoreShow;
    private String showPosition;
    private int chapterVal;

    public NewUsrGiftData() {
    }

    /**
     * The double is narrowed to float, so a value like 0.1 is kept as the nearest float and may
     * print slightly differently when widened back to double.
     */
    public void setAmount(double amount) {
        this.amount = (float) amount;
    }

    public void setMonthAmount(double monthAmount) {
        this.monthAmount = (float) monthAmount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setBookstoreShow(boolean bookstoreShow) {
        this.bookstoreShow = bookstoreShow;
    }

    /** Where the gift may show, as the server names it. */
    public void setShowPosition(String showPosition) {
        this.showPosition = showPosition;
    }

    /** Chapters to read before the gift shows. */
    public void setChapterVal(int chapterVal) {
        this.chapterVal = chapterVal;
    }

    public float getAmount() {
        return amount;
    }

    public float getMonthAmount() {
        return monthAmount;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShow() {
        return show;
    }

    public boolean isBookstoreShow() {
        return bookstoreShow;
    }

    /**
     * Reads float, float, string, int, int, which is the exact sequence writeToParcel writes. An
     * int other than 1 reads as false.
     */
    protected NewUsrGiftData(Parcel in) {
        amount = in.readFloat();
        monthAmount = in.readFloat();
        url = in.readString();
        show = in.readInt() == 1;
        bookstoreShow = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(amount);
        dest.writeFloat(monthAmount);
        dest.writeString(url);
        // Booleans travel as 1 or 0 because the constructor tests for 1.
        dest.writeInt(show ? 1 : 0);
        dest.writeInt(bookstoreShow ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public String toString() {
        return "NewUsrGiftData{amount=" + amount + ", monthAmount=" + monthAmount + ", url=" + url + ", show=" + show + "}";
    }

    /**
     * Parcelable lookups find this static CREATOR by name to rebuild single instances and arrays.
     */
    public static final Creator<NewUsrGiftData> CREATOR = new Creator<NewUsrGiftData>() {
        @Override
        public NewUsrGiftData createFromParcel(Parcel in) {
            return new NewUsrGiftData(in);
        }

        @Override
        public NewUsrGiftData[] newArray(int size) {
            return new NewUsrGiftData[size];
        }
    };
}
