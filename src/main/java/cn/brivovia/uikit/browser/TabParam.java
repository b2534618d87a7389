/*
 * Carries one tab URL as a Parcelable so a list of tabs can travel in a fragment's argument
 * Bundle. writeToParcel and CREATOR write and read the single string in the same order.
 */
package cn.brivovia.uikit.browser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tab of a browser page: the URL it opens.
 */
public class TabParam implements Parcelable {
    private final String url;

    public TabParam(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Creator<TabParam> CREATOR = new Creator<TabParam>() {
        @Override
        public TabParam createFromParcel(Parcel source) {
            return new TabParam(source.readString());
        }

        @Override
        public TabParam[] newArray(int size) {
            return new TabParam[size];
        }
    };
}
