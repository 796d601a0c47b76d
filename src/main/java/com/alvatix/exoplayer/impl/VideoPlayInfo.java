/*
 * Carries a video and its playback position in ms through a Parcel, as read from the
 * video_play_info extra by the floating window. Only title, url, videoUrl and thumbnailUrl of the
 * detail info travel.
 */
package com.alvatix.exoplayer.impl;

import android.os.Parcel;
import android.os.Parcelable;

/** A video handed from one player to another: what it is and where it was (ms). */
public class VideoPlayInfo implements Parcelable {
    public VideoDetailInfo detailInfo;
    public long position;

    public VideoPlayInfo(VideoDetailInfo detailInfo, long position) {
        this.detailInfo = detailInfo;
        this.position = position;
    }

    private VideoPlayInfo(Parcel in) {
        // A fresh detail object, so fields not in the parcel come back null and enableWindowPlay
        // comes back true.
        detailInfo = new VideoDetailInfo();
        // Reads in the same order writeToParcel writes; changing one order without the other mixes
        // up the fields.
        detailInfo.title = in.readString();
        detailInfo.url = in.readString();
        detailInfo.videoUrl = in.readString();
        detailInfo.thumbnailUrl = in.readString();
        // The position is written last, after the four strings, and read back last here.
        position = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(detailInfo.title);
        dest.writeString(detailInfo.url);
        dest.writeString(detailInfo.videoUrl);
        dest.writeString(detailInfo.thumbnailUrl);
        dest.writeLong(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoPlayInfo> CREATOR = new Creator<VideoPlayInfo>() {
        @Override
        public VideoPlayInfo createFromParcel(Parcel in) {
            return new VideoPlayInfo(in);
        }

        @Override
        public VideoPlayInfo[] newArray(int size) {
            return new VideoPlayInfo[size];
        }
    };
}
