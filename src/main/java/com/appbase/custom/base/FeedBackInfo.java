/*
 * A help question's title and its answer, each a string with a getter and a setter. It implements
 * Parcelable, so it can go into a Bundle or an Intent.
 */
package com.appbase.custom.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A help question and its answer.
 */
public class FeedBackInfo implements Parcelable {
    private String title;
    private String answer;

    public FeedBackInfo() {
    }

    /**
     * Reads title, then answer, the same order writeToParcel writes them. The empty constructor
     * leaves both null.
     */
    protected FeedBackInfo(Parcel in) {
        title = in.readString();
        answer = in.readString();
    }

    public static final Creator<FeedBackInfo> CREATOR = new Creator<FeedBackInfo>() {
        @Override
        public FeedBackInfo createFromParcel(Parcel in) {
            return new FeedBackInfo(in);
        }

        @Override
        public FeedBackInfo[] newArray(int size) {
            return new FeedBackInfo[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used; only the two strings go into the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(answer);
    }
}
