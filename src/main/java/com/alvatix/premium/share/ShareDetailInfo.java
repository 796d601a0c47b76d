/*
 * Carries the details of a share between components as a Parcelable made of sixteen String fields.
 * writeToParcel writes them as one string array in the fixed order of values(), and the Parcel
 * constructor reads that array back by position. The order in values() and the indexes in the
 * constructor must always agree; a field added to one must be added to the other.
 */
package com.alvatix.premium.share;

import android.os.Parcel;
import android.os.Parcelable;

/** What was shared, for the share report. */
public class ShareDetailInfo implements Parcelable {
    public String videoId;
    public String title;
    public String duration;
    public String previewImageUrl;
    public String channelThumbnailUrl;
    public String shareTitle;
    public String type;
    public String channelName;
    public String contentId;
    public String snapListId;
    public String creatorId;
    public String category;
    public String editor;
    public String contentUrl;
    public String positionSource;
    public String extra;

    public ShareDetailInfo() {
    }

    /**
     * Defines the parcel order; index 0 is videoId and index 15 is extra.
     */
    private String[] values() {
        return new String[] {videoId, title, duration, previewImageUrl, channelThumbnailUrl, shareTitle, type,
                channelName, contentId, snapListId, creatorId, category, editor, contentUrl, positionSource, extra};
    }

    protected ShareDetailInfo(Parcel in) {
        // Expects the array of sixteen written by writeToParcel; a shorter array would fail on the
        // index reads below.
        String[] v = in.createStringArray();
        videoId = v[0];
        title = v[1];
        duration = v[2];
        previewImageUrl = v[3];
        channelThumbnailUrl = v[4];
        shareTitle = v[5];
        type = v[6];
        channelName = v[7];
        contentId = v[8];
        snapListId = v[9];
        creatorId = v[10];
        category = v[11];
        editor = v[12];
        contentUrl = v[13];
        positionSource = v[14];
        extra = v[15];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(values());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The system uses this to rebuild instances from a parcel.
     */
    public static final Creator<ShareDetailInfo> CREATOR = new Creator<ShareDetailInfo>() {
        @Override
        public ShareDetailInfo createFromParcel(Parcel in) {
            return new ShareDetailInfo(in);
        }

        @Override
        public ShareDetailInfo[] newArray(int size) {
            return new ShareDetailInfo[size];
        }
    };
}
