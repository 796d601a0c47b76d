/*
 * Wraps a movie title so it can travel between components as a Parcelable. The only string written
 * by writeToParcel is read back by the protected constructor, which CREATOR calls.
 */
package com.alvatix.premium.movie.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A movie's details as a torrent download is offered for it: its title.
 */
public class MovieDetail implements Parcelable {
    private final String title;

    public MovieDetail(String title) {
        this.title = title;
    }

    /**
     * Reads fields in the order writeToParcel writes them. Changing one side without the other
     * corrupts the unparcelled object.
     */
    protected MovieDetail(Parcel in) {
        title = in.readString();
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public static final Creator<MovieDetail> CREATOR = new Creator<MovieDetail>() {
        @Override
        public MovieDetail createFromParcel(Parcel in) {
            return new MovieDetail(in);
        }

        @Override
        public MovieDetail[] newArray(int size) {
            return new MovieDetail[size];
        }
    };
}
